/*
 * Shows the result's message as a toast, whatever its error code.
 */
package dark.trade.order

import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

suspend fun HttpErrorToastCoroutine(
    result: HttpResult<ExchangeBean>
) {
    ToastUtils.showToast(result.message)
}
