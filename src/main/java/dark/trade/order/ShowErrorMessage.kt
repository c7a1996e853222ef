/*
 * Shows the message carried by an HTTP result as a toast.
 */
package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

fun ShowErrorMessage(result: HttpResult<Any?>) {
    ToastUtils.showToast(result.message)
}
