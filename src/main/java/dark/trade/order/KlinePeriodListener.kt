/*
 * Handles a period chosen in the popup by storing it on KlineActivity, updating the adapter's
 * selection and switching the activity to tab 2.
 */
package dark.trade.order

import com.zdfutures.www.bean.KlinePeriodBean
import com.zdfutures.www.popwindow.PopWindowHelper

class KlinePeriodListener(private val activity: KlineActivity) : PopWindowHelper.Listener{
    override fun onPeriodSelected(period: KlinePeriodBean) {
        activity.period = period
        activity.peekAdapter.setSelectedPeriod(activity.period)
        activity.selectTab(2)
    }
}
