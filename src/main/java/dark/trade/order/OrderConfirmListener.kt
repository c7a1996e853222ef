/*
 * Handles the confirm and cancel buttons of a DefaultPopWindow for a CloseOrderDialog. Both
 * buttons dismiss the popup and then write straight into the dialog's binding: they swap which of
 * the radio buttons t5 and h1 is checked, set limitCloseConfirmed to match, and show or hide
 * priceText.
 */
package dark.trade.order

import android.view.View
import android.widget.RadioButton

import com.zdfutures.www.R
import com.zdfutures.www.popwindow.DefaultPopWindow

class OrderConfirmListener(
    private val popWindow: DefaultPopWindow, private val dialog: CloseOrderDialog
) : DefaultPopWindow.ConfirmListener {
    /**
     * Selects t5, sets limitCloseConfirmed, and shows the order price field. The popup is dismissed first.
     */
    override fun confirm() {
        popWindow.dismiss()
        dialog.limitCloseConfirmed = true
        dialog.binding.radioGroup.findViewById<RadioButton>(R.id.t5).isChecked = true
        // The checked button gets drawable j0 and the unchecked one colour r1, so the highlight
        // follows the selection. Cancel does the same with the roles swapped.
        dialog.binding.radioGroup.findViewById<RadioButton>(R.id.t5).setBackgroundResource(R.drawable.j0)
        dialog.binding.radioGroup.findViewById<RadioButton>(R.id.h1).isChecked = false
        dialog.binding.radioGroup.findViewById<RadioButton>(R.id.h1).setBackgroundColor(dialog.getColor(R.color.r1))
        dialog.binding.priceText.visibility = View.VISIBLE
    }

    /**
     * Reverts to h1, clears limitCloseConfirmed, and hides the order price field.
     */
    override fun cancel() {
        popWindow.dismiss()
        dialog.limitCloseConfirmed = false
        dialog.binding.radioGroup.findViewById<RadioButton>(R.id.h1).isChecked = true
        dialog.binding.radioGroup.findViewById<RadioButton>(R.id.h1).setBackgroundResource(R.drawable.j0)
        dialog.binding.radioGroup.findViewById<RadioButton>(R.id.t5).isChecked = false
        dialog.binding.radioGroup.findViewById<RadioButton>(R.id.t5).setBackgroundColor(dialog.getColor(R.color.r1))
        // GONE rather than INVISIBLE, so the hidden price field also gives up its layout space.
        dialog.binding.priceText.visibility = View.GONE
    }
}
