/*
 * Handles the cancel and edit actions that the tab popup reports for the activity's selected
 * condition order. Cancel passes the selected order's id to the activity's cancelOrder. Edit first
 * resets the condition popup and empties the activity's trigger, order price, stop profit and stop
 * loss buffers. It then copies the order's contract, prices, direction, trigger condition,
 * validity and volume into both the popup's views and the activity's fields and buffers, so each
 * input starts with the same text as its buffer. Finally it sets editMode to 1, dismisses the tab
 * popup and shows the condition popup.
 */
package dark.trade.order

import android.view.View
import com.zdfutures.www.R
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.popwindow.TabPopWindow
import com.zdfutures.www.utils.ToastUtils

class ConditionOrderCallback(val activity: TradeOrderActivity2) : TabPopWindow.TabPopCallback {
    override fun onCancelOrder() {
        // With no selected order, or an order without an id, cancelOrder receives an empty string.
        val orderId = activity.selectedOrder?.orderId ?: ""
        activity.cancelOrder(orderId)
    }
    override fun onEditOrder() {
        // When selectedOrder is null this block is skipped, but editMode is still set and the
        // popup is still shown below.
        activity.selectedOrder?.let { bean ->
            activity.conditionPopWindow.apply {
                reset();
                setTitle(activity.getString(R.string.Q8));
                // The buffers are emptied because the steps below only append; without this an
                // earlier edit's text would be joined to the new values.
                activity.triggerPriceBuffer.setLength(0)
                activity.orderPriceBuffer.setLength(0)
                activity.stopProfitBuffer.setLength(0)
                activity.stopLossBuffer.setLength(0)
                getBinding().s3.setVisibility(View.GONE);
                getBinding().t3.setEnabled(false);
                activity.contractCode = bean.contractCode ?: "";
                activity.editOrderId = bean.orderId;
                activity.editTriggerPrice = bean.triggerPrice?.toDouble() ?: 0.0
                getBinding().tvContractName.setText(bean.contractName);
                // Without cached market data, tvLastPrice shows the text "null" while lastPrice
                // falls back to 0.0.
                getBinding().tvLastPrice.setText(MarketDataCache.getMarketData(bean.contractCode ?: "")?.data?.lp.toString());
                activity.lastPrice = MarketDataCache.getMarketData(bean.contractCode ?: "")?.data?.lp ?: 0.0
                getBinding().triggerPriceInput.setText(bean.triggerPrice);
                // triggerPriceBuffer is seeded with the trigger price, matching what
                // triggerPriceInput shows.
                activity.triggerPriceBuffer.append(bean.triggerPrice);
                // Only "S" selects direction 2; any other value, including null, selects direction
                // 1.
                if (bean.direction == "S") {
                    direction = 2;
                    getBinding().tvDirection.setText(activity.getString(R.string.G3));
                    getBinding().tvDirection.setBackgroundColor(activity.getColor(R.color.O))
                } else {
                    direction = 1;
                    getBinding().tvDirection.setText(activity.getString(R.string.F3));
                    getBinding().tvDirection.setBackgroundColor(activity.getColor(R.color.J0))
                }
                // Only condition 1 shows ">="; any other value shows "<=".
                if (bean.triggerCondition == 1) {
                    getBinding().Q2.setText("> =");
                } else {
                    getBinding().Q2.setText("< =");
                }
                triggerCondition = bean.triggerCondition;
                validityType = bean.timeConditionType;

                // "L" orders use mode 4 and keep their price in orderPriceBuffer; all others use
                // mode 0.
                if (bean.orderType == "L") {
                    activity.orderMode = 4;
                    getBinding().orderPriceInput.setText(bean.orderPrice.toString());
                    activity.orderPriceBuffer.setLength(0)
                    activity.orderPriceBuffer.append(bean.orderPrice.toString())
                } else {
                    activity.orderMode = 0;
                    getBinding().orderPriceInput.setText(activity.getString(R.string.x6));
                }

                // A price of 0.0 counts as unset. For example, with loss 0.0 and profit 12.5, stop
                // profit/loss is enabled but only stopProfitBuffer and stopProfitInput receive
                // "12.5", and the stop loss buffer stays empty.
                if (bean.dealLossTriggerPrice == 0.0 && bean.dealProfitTriggerPrice == 0.0) {
                    isStopProfitLossEnabled = false;
                } else {
                    isStopProfitLossEnabled = true;
                    if (bean.dealLossTriggerPrice != 0.0) {
                        activity.stopLossBuffer.append(bean.dealLossTriggerPrice.toString());
                        getBinding().stopLossInput.setText(bean.dealLossTriggerPrice.toString());
                    }
                    if (bean.dealProfitTriggerPrice != 0.0) {
                        activity.stopProfitBuffer.append(bean.dealProfitTriggerPrice.toString());
                        getBinding().stopProfitInput.setText(bean.dealProfitTriggerPrice.toString());
                    }
                }
                getBinding().volumeInput.setText(ToastUtils.formatVolume(bean.volume));
                // amountBuffer is not emptied with the other buffers at the start, so it is
                // emptied here before the formatted volume is appended.
                activity.amountBuffer.setLength(0)
                activity.amountBuffer.append(ToastUtils.formatVolume(bean.volume))
            }
        }
        activity.editMode = 1;
        activity.tabPopWindow.dismiss()
        activity.conditionPopWindow.showPopupWindow();
    }
}
