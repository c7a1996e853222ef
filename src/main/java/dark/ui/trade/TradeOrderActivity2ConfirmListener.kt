package dark.ui.trade

import com.zdfutures.www.popwindow.DefaultPopWindow
import dark.trade.order.TradeOrderActivity2

/**
 * Answers the shared confirm window: confirming loads order data, and cancelling closes the
 * window.
 */
internal class TradeOrderActivity2ConfirmListener(
    private val popWindow: DefaultPopWindow, private val activity: TradeOrderActivity2
) : DefaultPopWindow.ConfirmListener {
    override fun confirm() {
        // With editMode 0 an empty string is passed instead of the edited order's id.
        if (activity.editMode == 0) {
            activity.submitConditionOrder("")
        } else {
            activity.submitConditionOrder(activity.editOrderId)
        }
    }

    override fun cancel() {
        popWindow.dismiss()
    }
}
