package dark.trade.order

import com.zdfutures.www.R
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.popwindow.TabPopWindow
import com.zdfutures.www.utils.ToastUtils

class TradeOrderPopupListener(private val activity: TradeOrderActivity) : TabPopWindow.TabPopCallback {
    override fun onQueryOrders() {
        // With no selected order an empty id is passed rather than skipping the query.
        TradeOrderActivity.queryOrdersOf(activity, activity.getOrderBean()?.orderId?:"")
    }

    override fun onShow() {
        // Fills the condition popup from the selected order
        activity.getOrderBean()?.let { bean ->
            TradeOrderActivity.conditionPopWindowOf(activity).reset()
            activity.contractCode = bean.contractCode ?: ""
            TradeOrderActivity.setLastCodeOf(activity, bean.orderId)
            TradeOrderActivity.conditionPopWindowOf(activity).getBinding().tvContractName.text =
                bean.contractName
            // Without cached market data this shows the text "null", while the stored latest price
            // falls back to 0.0.
            TradeOrderActivity.conditionPopWindowOf(activity).getBinding().tvLastPrice.text =
                MarketDataCache.instance.getMarketData(bean.contractCode ?: "")?.data?.lp
                    .toString()
            TradeOrderActivity.setLatestPriceOf(
                activity,
                MarketDataCache.instance.getMarketData(bean.contractCode ?: "")?.data?.lp ?: 0.0
            )
            TradeOrderActivity.conditionPopWindowOf(activity).getBinding().tvCurrentPrice.text =
                MarketDataCache.instance.getMarketData(bean.contractCode ?: "")?.data?.lp
                    .toString()
            // Any direction other than "B", null included, is shown as sell with mode 1.
            if (bean.direction == "B") {
                TradeOrderActivity.conditionPopWindowOf(activity).directionMode = 2
                TradeOrderActivity.conditionPopWindowOf(activity).getBinding().tvDirection.text =
                    activity.getString(
                        R.string.direction_buy
                    )
                TradeOrderActivity.conditionPopWindowOf(activity).getBinding().tvDirection
                    .setBackgroundColor(
                        activity.getColor(R.color.color_buy)
                    )
            } else {
                TradeOrderActivity.conditionPopWindowOf(activity).directionMode = 1
                TradeOrderActivity.conditionPopWindowOf(activity).getBinding().tvDirection.text =
                    activity.getString(
                        R.string.direction_sell
                    )
                TradeOrderActivity.conditionPopWindowOf(activity).getBinding().tvDirection
                    .setBackgroundColor(
                        activity.getColor(R.color.color_sell)
                    )
            }
            TradeOrderActivity.conditionPopWindowOf(activity).timeCondition = bean.timeConditionType
            // Any order type other than "L" counts as market: tradeMode 0 and no price shown.
            if (bean.orderType == "L") {
                activity.tradeMode = 4
                TradeOrderActivity.conditionPopWindowOf(activity).getBinding().tvOrderPrice.text =
                    bean.orderPrice.toString()
            } else {
                activity.tradeMode = 0
                TradeOrderActivity.conditionPopWindowOf(activity).getBinding().tvOrderPrice.text =
                    activity.getString(R.string.market_price)
            }
            // A zero trigger price means no trigger, so triggers stay enabled if either price is
            // non-zero.
            if (bean.dealLossTriggerPrice == 0.0 && bean.dealProfitTriggerPrice == 0.0) {
                TradeOrderActivity.conditionPopWindowOf(activity).triggerEnabled = false
            } else {
                TradeOrderActivity.conditionPopWindowOf(activity).triggerEnabled = true
                if (bean.dealLossTriggerPrice != 0.0) {
                    TradeOrderActivity.conditionPopWindowOf(activity).getBinding().tvLossTrigger.text =
                        bean.dealLossTriggerPrice.toString()
                }
                if (bean.dealProfitTriggerPrice != 0.0) {
                    TradeOrderActivity.conditionPopWindowOf(activity).getBinding().tvProfitTrigger.text =
                        bean.dealProfitTriggerPrice.toString()
                }
            }
            TradeOrderActivity.conditionPopWindowOf(activity).getBinding().tvVolume.text =
                ToastUtils.instance.formatVolume(bean.volume)
        }
        // Sorting and both refreshes run even when no order is selected.
        TradeOrderActivity.setSortTypeOf(activity, 1)
        TradeOrderActivity.tabPopWindowOf(activity).refresh()
        TradeOrderActivity.conditionPopWindowOf(activity).refresh()
    }
}
