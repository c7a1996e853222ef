/*
 * Shows an HTTP result's message as a toast; the suspending variant reads it through getMessage().
 */
package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

fun ShowResultMessage(result: HttpResult<*>) {
    ToastUtils.showToast(result.message)
}

suspend fun showResultMessage(result: HttpResult<*>) {
    ToastUtils.showToast(result.getMessage())
}
