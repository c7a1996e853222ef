/*
 * Toasts a non-null message given by the caller, switching to the main thread first.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun toastMessageCoroutine(message: String) {
    withContext(Dispatchers.Main) {
        ToastUtils.showToast(message)
    }
}
