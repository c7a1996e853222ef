/*
 * Passes keyboard prices to the activity's peekAdapter, with true for bid and false for ask.
 */
package dark.trade.order

import com.zdfutures.www.popwindow.KeyboardPopWindow

class SwitchCallback(private val activity: KlineActivity): KeyboardPopWindow.KeyboardListener {

    override fun onBid(price: Int?) {
        activity.peekAdapter.updatePrice(true, price)
    }

    override fun onAsk(price: Int?) {
        activity.peekAdapter.updatePrice(false, price)
    }
}
