/*
 * When the popup is dismissed, this sets the background of the condition popup's input box that
 * matches the activity's tabIndex (0 quantity through 4 stop loss) to drawable e. Any other index
 * changes nothing.
 */
package dark.trade.order

import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

class PopDismissListener(val activity: TradeOrderActivity2): BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        activity.conditionPopWindow.apply {
            when (activity.tabIndex) {
                0 -> getBinding().quantityBox.setBackgroundResource(R.drawable.e)
                1 -> getBinding().triggerPriceBox.setBackgroundResource(R.drawable.e)
                2 -> getBinding().orderPriceBox.setBackgroundResource(R.drawable.e)
                3 -> getBinding().stopProfitBox.setBackgroundResource(R.drawable.e)
                4 -> getBinding().stopLossBox.setBackgroundResource(R.drawable.e)
            }
        }
    }
}
