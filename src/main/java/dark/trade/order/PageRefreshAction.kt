package dark.trade.order

import com.zdfutures.www.fragment.RefreshableFragment

/**
 * Only page 0 is refreshed. Its fragment is looked up by the tag "f" plus the current page index.
 */
internal suspend fun pageRefreshAction(activity: MainActivity) {
    if (MainActivity.getBinding(activity).viewPager.currentItem == 0) {
        when (val fragment = activity.supportFragmentManager.findFragmentByTag("f" + MainActivity.getBinding(activity).viewPager.currentItem)) {
            is RefreshableFragment -> fragment.refresh()
        }
    }
}
