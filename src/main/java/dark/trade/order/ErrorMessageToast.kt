/*
 * Shows the message carried by an HttpResult of any payload type as a toast.
 */
package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

fun ErrorMessageToast(result: HttpResult<*>): Unit {
    ToastUtils.showToast(result.message)
}
