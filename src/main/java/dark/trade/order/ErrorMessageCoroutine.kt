/*
 * Shows the exchange result's message as a toast, switching to the main dispatcher before calling
 * ToastUtils.
 */
package dark.trade.order

import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun errorMessageCoroutine(result: HttpResult<ExchangeBean>) {
    withContext(Dispatchers.Main) {
        ToastUtils.showToast(result.message)
    }
}
