/*
 * Both buttons dismiss the reset popup, and only confirm then asks the activity to reconnect its
 * quotes.
 */
package dark.trade.order

import com.zdfutures.www.popwindow.DefaultPopWindow

class ContractResetPopupListener(
    private val window: DefaultPopWindow,
    private val activity: KlineActivity
) : DefaultPopWindow.ConfirmListener {

    override fun cancel() {
        window.dismiss()
    }

    override fun confirm() {
        window.dismiss()
        activity.reconnectQuotes()
    }
}
