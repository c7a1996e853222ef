/*
 * Handles the confirm popup's buttons: cancel dismisses the popup, while confirm places an order
 * only when the activity's pending state is 1, 2 or 3.
 */
package dark.trade.order

import com.zdfutures.www.popwindow.DefaultPopWindow

class TradeConfirmListener internal constructor(
    private val popWindow: DefaultPopWindow,
    private val activity: KlineActivity
) : DefaultPopWindow.ConfirmListener {
    override fun cancel() {
        popWindow.dismiss()
    }

    override fun confirm() {
        when (getPendingState(activity)) {
            1 -> activity.placeOrder()
            2 -> activity.placeOrder()
            3 -> activity.placeOrder()
        }
    }
}
