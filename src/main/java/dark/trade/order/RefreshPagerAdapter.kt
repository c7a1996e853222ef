/*
 * When the Hawk flag isAllContract is set, puts mChooseCompanyViewPagerAdapter back on k3, keeps
 * the page index read before the swap and clears the flag so later calls skip this; the progress
 * dialog is closed in every case.
 */
package dark.trade.order

import com.orhanobut.hawk.Hawk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.refreshPagerAdapter() = withContext(Dispatchers.Main) {
    val currentPage = bindingView.k3.currentItem
    if (Hawk.get("isAllContract", false)) {
        bindingView.k3.adapter = mChooseCompanyViewPagerAdapter
        bindingView.k3.currentItem = currentPage
        bindingView.k3.offscreenPageLimit = tabNames.size
        Hawk.put("isAllContract", false)
    }
    dismissProgressDialog()
}
