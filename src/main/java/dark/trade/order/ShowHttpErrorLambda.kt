/*
 * Shows the result's message as a toast through ToastUtils, whatever its error code.
 */
package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

internal suspend fun showHttpError(result: HttpResult<*>) {
    ToastUtils.showToast(result.message)
}
