package dark.trade.order

import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

class PopDismissListener(val activity: TradeOrderActivity2): BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        activity.conditionPopWindow.apply {
            // Restores the background of the tab matching tabIndex; values outside 0..4 leave
            // every tab unchanged.
            when (activity.tabIndex) {
                0 -> binding.v3.setBackgroundResource(R.drawable.e)
                1 -> binding.r3.setBackgroundResource(R.drawable.e)
                2 -> binding.N2.setBackgroundResource(R.drawable.e)
                3 -> binding.C3.setBackgroundResource(R.drawable.e)
                4 -> binding.A3.setBackgroundResource(R.drawable.e)
            }
        }
    }
}
