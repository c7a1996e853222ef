/*
 * Applies a 3003 trade result to the activity: hides the progress dialog, refreshes the list when
 * data arrived, then resets popups and contract code.
 */
package dark.trade.order

import com.zdfutures.www.app.PositionCache
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.Trade3003Bean

class PendingOrdersRefresh(
    private val activity: TradeOrderActivity,
    private val result: HttpResult<Trade3003Bean>,
) {
    fun refresh() {
        activity.dismissProgressDialog()
        val bean = result.getData()
        // The result bean only gates the refresh; listed entries come from PositionCache.
        if (bean != null) {
            // Only entries with state 1 are shown in the list, as in initData and actionTrade3003
            val pending = arrayListOf<Trade3003Bean>()
            for (item in PositionCache.getList()) {
                if (item.getState() == 1) pending.add(item)
            }
            activity.adapter.setList(pending)
        }
        // This cleanup runs whether or not data came back.
        if (activity.keyboardPopWindow.isShowing()) {
            activity.keyboardPopWindow.dismiss()
        }
        activity.setContractCode("")
        activity.defaultPopWindow.dismiss()
        activity.conditionPopWindow.dismiss()
    }
}
