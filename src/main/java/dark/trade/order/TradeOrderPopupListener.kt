/*
 * Handles the cancel and edit actions of the tab action popup for the order the activity has
 * selected. Cancel hands that order's id to the activity's cancelOrder. Edit resets the condition
 * popup, copies the order's contract, direction, validity, price type, stop prices and volume into
 * the popup and the activity's fields, then switches to edit mode, closes the tab popup and opens
 * the condition popup.
 */
package dark.trade.order

import com.zdfutures.www.R
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.popwindow.TabPopWindow
import com.zdfutures.www.utils.ToastUtils

class TradeOrderPopupListener(private val activity: TradeOrderActivity) : TabPopWindow.TabPopCallback {
    override fun onCancelOrder() {
        // With no selected order or a null orderId, an empty string is passed to cancelOrder.
        activity.cancelOrder(activity.getOrderBean()?.orderId?:"")
    }

    override fun onEditOrder() {
        // Fills the condition popup from the selected order
        activity.getOrderBean()?.let { bean ->
            activity.conditionPopWindow.reset()
            // A null contract code becomes "", which is also the key used for the market data
            // lookups below.
            activity.contractCode = bean.contractCode ?: ""
            activity.editOrderId = bean.orderId
            activity.conditionPopWindow.getBinding().tvContractName.text =
                bean.contractName
            // With no cached entry the label shows "null", while lastPrice below falls back to
            // 0.0.
            activity.conditionPopWindow.getBinding().tvLastPrice.text =
                MarketDataCache.getMarketData(bean.contractCode ?: "")?.data?.lp
                    .toString()
            activity.lastPrice =
                MarketDataCache.getMarketData(bean.contractCode ?: "")?.data?.lp ?: 0.0
            // Any direction other than "B", null included, is shown as sell (direction 2).
            if (bean.direction == "B") {
                activity.conditionPopWindow.direction = 1
                activity.conditionPopWindow.getBinding().tvDirection.text =
                    activity.getString(
                        R.string.direction_buy
                    )
                activity.conditionPopWindow.getBinding().tvDirection
                    .setBackgroundColor(
                        activity.getColor(R.color.color_buy)
                    )
            } else {
                activity.conditionPopWindow.direction = 2
                activity.conditionPopWindow.getBinding().tvDirection.text =
                    activity.getString(
                        R.string.direction_sell
                    )
                activity.conditionPopWindow.getBinding().tvDirection
                    .setBackgroundColor(
                        activity.getColor(R.color.color_sell)
                    )
            }
            activity.conditionPopWindow.validityType = bean.timeConditionType
            // An order type of "L" sets tradeMode 4 and shows the order's price; any other type
            // sets tradeMode 0 and shows the market price label.
            if (bean.orderType == "L") {
                activity.tradeMode = 4
                activity.conditionPopWindow.getBinding().orderPriceInput.text =
                    bean.orderPrice.toString()
            } else {
                activity.tradeMode = 0
                activity.conditionPopWindow.getBinding().orderPriceInput.text =
                    activity.getString(R.string.market_price)
            }
            // Stop profit/loss is on when either trigger price is nonzero, and only nonzero prices
            // are written; for example, loss 0.0 and profit 3500.0 enable it and fill only
            // stopProfitInput with "3500.0".
            if (bean.dealLossTriggerPrice == 0.0 && bean.dealProfitTriggerPrice == 0.0) {
                activity.conditionPopWindow.isStopProfitLossEnabled = false
            } else {
                activity.conditionPopWindow.isStopProfitLossEnabled = true
                if (bean.dealLossTriggerPrice != 0.0) {
                    activity.conditionPopWindow.getBinding().stopLossInput.text =
                        bean.dealLossTriggerPrice.toString()
                }
                if (bean.dealProfitTriggerPrice != 0.0) {
                    activity.conditionPopWindow.getBinding().stopProfitInput.text =
                        bean.dealProfitTriggerPrice.toString()
                }
            }
            // The volume goes through ToastUtils.formatVolume before it is shown.
            activity.conditionPopWindow.getBinding().volumeInput.text =
                ToastUtils.formatVolume(bean.volume)
        }
        // Edit mode, closing the action pop-up and showing the form run even when no order is
        // selected.
        activity.editMode = 1
        activity.tabPopWindow.dismiss()
        activity.conditionPopWindow.showPopupWindow()
    }
}
