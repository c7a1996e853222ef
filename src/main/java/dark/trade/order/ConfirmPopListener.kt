package dark.trade.order

import com.zdfutures.www.popwindow.DefaultPopWindow

class ConfirmPopListener(
    private val window: DefaultPopWindow,
    private val activity: TradeOrderActivity,
) : DefaultPopWindow.ConfirmListener {

    override fun cancel() {
        window.dismiss()
    }

    override fun confirm() {
        // Edit mode 0 places a new order with an empty id; any other mode modifies editOrderId.
        if (activity.editMode == 0) {
            activity.submitConditionOrder("")
        } else {
            activity.submitConditionOrder(activity.editOrderId)
        }
    }
}
