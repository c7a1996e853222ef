/*
 * Shows the fixed text param error as a toast, switching to the main thread first.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun paramErrorCoroutine() {
    withContext(Dispatchers.Main) {
        ToastUtils.showToast("param error")
    }
}
