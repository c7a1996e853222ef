package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

/**
 * Shows the result's message as a toast, same as showResultMessage.
 */
suspend fun toastResultMessage(result: HttpResult<String>) {
    ToastUtils.showToast(result.getMessage())
}
