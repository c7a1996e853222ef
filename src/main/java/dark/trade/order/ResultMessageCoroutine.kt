/*
 * Toasts the message carried by an HttpResult of any data type, switching to the main thread
 * first.
 */
package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resultMessageCoroutine(result: HttpResult<*>) {
    withContext(Dispatchers.Main) {
        ToastUtils.showToast(result.message)
    }
}
