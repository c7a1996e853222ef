/*
 * Shows the result's message as a toast and does not switch threads itself.
 */
package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

suspend fun errorMessageAction(state: HttpResult<Any>) {
    ToastUtils.showToast(state.message)
}
