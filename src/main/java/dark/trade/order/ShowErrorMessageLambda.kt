/*
 * Shows the message carried by an HTTP result as a toast when run is called.
 */
package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

class ShowErrorMessageLambda(private val result: HttpResult<*>) {
    fun run() {
        ToastUtils.showToast(result.message)
    }
}
