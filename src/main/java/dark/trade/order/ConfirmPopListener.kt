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
        // Sort type 0 queries with an empty code; any other type reuses lastCode.
        if (activity.sortType == 0) {
            activity.queryOrderStatus("")
        } else {
            activity.queryOrderStatus(activity.lastCode)
        }
    }
}
