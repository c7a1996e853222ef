package dark.trade.order

import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

class TradeOrderDismissListener(private val activity: TradeOrderActivity) : BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        // Restores the background of the field whose popup was open
        when (TradeOrderActivity.tabIndexOf(activity)) {
            0 -> {
                TradeOrderActivity.conditionPopWindowOf(activity).getBinding().btnNone.setBackgroundResource(
                    R.drawable.bg_default)
            }
            1 -> {
                TradeOrderActivity.conditionPopWindowOf(activity).getBinding().btnBuy.setBackgroundResource(
                    R.drawable.bg_default)
            }
            2 -> {
                TradeOrderActivity.conditionPopWindowOf(activity).getBinding().btnSell.setBackgroundResource(
                    R.drawable.bg_default)
            }
            3 -> {
                TradeOrderActivity.conditionPopWindowOf(activity).getBinding().btnProfit.setBackgroundResource(
                    R.drawable.bg_default)
            }
            4 -> {
                TradeOrderActivity.conditionPopWindowOf(activity).getBinding().btnLoss.setBackgroundResource(
                    R.drawable.bg_default)
            }
        }
    }
}
