/*
 * When a popup from the razerdp library closes, resets the background of two dialog fields to
 * colour r1. The pair is chosen by the dialog's current tab.
 */
package dark.trade.order

import razerdp.basepopup.BasePopupWindow

import com.zdfutures.www.R

class OrderDismissListener(private val dialog: CloseOrderDialog) : BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        if (dialog.currentTab() == 0) {
            dialog.binding.quantityLabel.setBackgroundColor(dialog.getColor(R.color.r1))
            dialog.binding.priceText.setBackgroundColor(dialog.getColor(R.color.r1))
        } else if (dialog.currentTab() == 1){
            dialog.binding.triggerText.setBackgroundColor(dialog.getColor(R.color.r1))
            dialog.binding.priceText.setBackgroundColor(dialog.getColor(R.color.r1))
        } else {
            dialog.binding.triggerText.setBackgroundColor(dialog.getColor(R.color.r1))
            dialog.binding.quantityLabel.setBackgroundColor(dialog.getColor(R.color.r1))
        }
    }
}
