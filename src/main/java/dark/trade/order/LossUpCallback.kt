/*
 * Routes the actions of a popup with volume, price, take-profit and stop-loss fields into the
 * kline activity, which owns the shared numeric keypad and the order state. Tapping a field points
 * the keypad at that input through the selected index, keypad type and hint, shows the keypad if
 * it is hidden, and moves the highlight to that field. Confirm copies the popup's settings into
 * the activity and then places the order.
 */
package dark.trade.order

import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.popwindow.LossUpPopWindow

/**
 * Holds the activity and the popup window, and every handler reads the popup's views through the
 * window's binding.
 */
class LossUpCallback(
    private val activity: KlineActivity,
    private val window: LossUpPopWindow
) : LossUpPopWindow.OnActionListener {
    /**
     * Only closes the keypad, and only when it is showing, so dismissing twice does nothing.
     */
    override fun dismiss() {
        if (activity.getKeyboardPopWindow().isShowing()) {
            activity.getKeyboardPopWindow().dismiss()
        }
    }

    /**
     * The settings are written to the activity before placeOrder is called, so the order is built
     * from these values.
     */
    override fun onConfirm(tabIndex: Int) {
        activity.setOpenOffset(1)
        KlineActivity.setPriceType(activity, 1)
        activity.setTabIndex(tabIndex)
        activity.assignMarginTotal(window.getBinding().marginTotalView.text.toString().toDouble())
        activity.placeOrder()
    }

    override fun onPageChanged(index: Int) {
        // The page comes from the window's own page index and not from the index argument.
        activity.setStopOrderPage(window.getPageIndex())
    }

    override fun onStopLossClick() {
        // Selected index per field: 2 volume, 3 price, 4 take profit, 5 stop loss (the keypad's fields).
        activity.assignSelectedIndex(5)
        activity.getKeyboardPopWindow().setKeyboardType(1)
        activity.getKeyboardPopWindow().setHintText(activity.getString(R.string.M6))
        if (!activity.getKeyboardPopWindow().isShowing()) {
            activity.getKeyboardPopWindow().showPopupWindow()
        }
        // The tapped field gets drawable Q and the other three get e, so only one field is marked
        // at a time.
        window.getBinding().stopLossView.setBackgroundResource(R.drawable.Q)
        window.getBinding().volumeView.setBackgroundResource(R.drawable.e)
        window.getBinding().priceView.setBackgroundResource(R.drawable.e)
        window.getBinding().takeProfitView.setBackgroundResource(R.drawable.e)

    }

    override fun onTakeProfitClick() {
        activity.assignSelectedIndex(4)
        activity.getKeyboardPopWindow().setKeyboardType(1)
        activity.getKeyboardPopWindow().setHintText(activity.getString(R.string.L6))
        if (!activity.getKeyboardPopWindow().isShowing()) {
            activity.getKeyboardPopWindow().showPopupWindow()
        }
        window.getBinding().takeProfitView.setBackgroundResource(R.drawable.Q)
        window.getBinding().volumeView.setBackgroundResource(R.drawable.e)
        window.getBinding().stopLossView.setBackgroundResource(R.drawable.e)
        window.getBinding().priceView.setBackgroundResource(R.drawable.e)
    }

    override fun onVolumeClick() {
        // Empties the lots buffer so typing starts a new value instead of appending to the old
        // one.
        activity.bufferLots.setLength(0)
        activity.assignSelectedIndex(2)
        activity.getKeyboardPopWindow().setKeyboardType(1)
        activity.getKeyboardPopWindow().setHintText(activity.getString(R.string.K6))
        window.getBinding().volumeView.setBackgroundResource(R.drawable.Q)
        if (!activity.getKeyboardPopWindow().isShowing()) {
            activity.getKeyboardPopWindow().showPopupWindow()
        }
        window.getBinding().priceView.setBackgroundResource(R.drawable.e)
        window.getBinding().stopLossView.setBackgroundResource(R.drawable.e)
        window.getBinding().takeProfitView.setBackgroundResource(R.drawable.e)
    }

    override fun onPriceClick() {
        activity.assignSelectedIndex(3)
        // Clears the price buffer, and price is the only field that uses keypad type 2.
        activity.bufferPopupPrice.setLength(0)
        activity.getKeyboardPopWindow().setKeyboardType(2)
        // The hint carries the tick size of the contract, looked up by code plus connection flag
        activity.getKeyboardPopWindow().setHintText(activity.getString(R.string.J6,
            ExchangeCache.getExchangeBean(KlineActivity.getExchangeBean(activity)?.contractCode+KlineActivity.getExchangeBean(activity)
                ?.isMainConnection())?.tickSize))
        window.getBinding().priceView.setBackgroundResource(R.drawable.Q)
        if (!activity.getKeyboardPopWindow().isShowing()) {
            activity.getKeyboardPopWindow().showPopupWindow()
        }
        window.getBinding().volumeView.setBackgroundResource(R.drawable.e)
        window.getBinding().stopLossView.setBackgroundResource(R.drawable.e)
        window.getBinding().takeProfitView.setBackgroundResource(R.drawable.e)
    }
}
