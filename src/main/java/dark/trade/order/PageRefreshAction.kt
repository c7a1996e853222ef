/*
 * Refreshes the fragment tagged "f0" only when bindingView.k3's current item is 0 and that
 * fragment is a RefreshableFragment. Otherwise it does nothing.
 */
package dark.trade.order

import com.zdfutures.www.fragment.RefreshableFragment

internal suspend fun pageRefreshAction(activity: MainActivity) {
    if (activity.bindingView.k3.currentItem == 0) {
        when (val fragment = activity.supportFragmentManager.findFragmentByTag("f" + activity.bindingView.k3.currentItem)) {
            is RefreshableFragment -> fragment.refresh()
        }
    }
}
