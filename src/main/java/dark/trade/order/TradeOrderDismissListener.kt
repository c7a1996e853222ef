/*
 * Resets one input box of the activity's condition popup to the default background when a popup is
 * dismissed, choosing the box by the activity's tabIndex and changing no other state.
 */
package dark.trade.order

import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

class TradeOrderDismissListener(private val activity: TradeOrderActivity) : BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        // Restores the background of the field whose popup was open
        when (activity.tabIndex) {
            // Indices map 0 to quantity, 1 to trigger price, 2 to order price, 3 to stop profit
            // and 4 to stop loss; any other tabIndex leaves every box as it is.
            0 -> {
                activity.conditionPopWindow.getBinding().quantityBox.setBackgroundResource(
                    R.drawable.bg_default)
            }
            1 -> {
                activity.conditionPopWindow.getBinding().triggerPriceBox.setBackgroundResource(
                    R.drawable.bg_default)
            }
            2 -> {
                activity.conditionPopWindow.getBinding().orderPriceBox.setBackgroundResource(
                    R.drawable.bg_default)
            }
            3 -> {
                activity.conditionPopWindow.getBinding().stopProfitBox.setBackgroundResource(
                    R.drawable.bg_default)
            }
            4 -> {
                activity.conditionPopWindow.getBinding().stopLossBox.setBackgroundResource(
                    R.drawable.bg_default)
            }
        }
    }
}
