package dark.trade.order

import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

class TradeDismissListener internal constructor(private val activity: KlineActivity) : BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        // Offsets 0 and 1 reset views on the activity binding, 2 to 5 views in the
        // getLossUpPopWindow content; other offsets change nothing.
        when (getScrollOffset(activity)) {
            0 -> getBinding(activity).M3.setBackgroundResource(R.drawable.f)
            1 -> getBinding(activity).E3.setBackgroundResource(R.drawable.f)
            2 -> getLossUpPopWindow(activity).contentBinding().e3.setBackgroundResource(R.drawable.e)
            3 -> getLossUpPopWindow(activity).contentBinding().c3.setBackgroundResource(R.drawable.e)
            4 -> getLossUpPopWindow(activity).contentBinding().j3.setBackgroundResource(R.drawable.e)
            5 -> getLossUpPopWindow(activity).contentBinding().h3.setBackgroundResource(R.drawable.e)
        }
    }
}
