/*
 * When a popup closes, restores the background of the field picked by the activity's selected
 * index. Indices 0 and 1 reset M3 and E3 on the activity to drawable f. Indices 2 to 5 reset the
 * volume, price, take-profit and stop-loss views of the loss-up popup to drawable e.
 */
package dark.trade.order

import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

class TradeDismissListener internal constructor(private val activity: KlineActivity) : BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        // Any index outside 0 to 5 leaves every background as it is.
        when (KlineActivity.getSelectedIndex(activity)) {
            0 -> KlineActivity.getBinding(activity).M3.setBackgroundResource(R.drawable.f)
            1 -> KlineActivity.getBinding(activity).E3.setBackgroundResource(R.drawable.f)
            2 -> KlineActivity.getLossUpPopWindow(activity).getBinding().volumeView.setBackgroundResource(R.drawable.e)
            3 -> KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.setBackgroundResource(R.drawable.e)
            4 -> KlineActivity.getLossUpPopWindow(activity).getBinding().takeProfitView.setBackgroundResource(R.drawable.e)
            5 -> KlineActivity.getLossUpPopWindow(activity).getBinding().stopLossView.setBackgroundResource(R.drawable.e)
        }
    }
}
