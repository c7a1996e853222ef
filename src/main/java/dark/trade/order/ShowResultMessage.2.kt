package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

/**
 * Shows the result's own message as a toast for code 4000.
 */
suspend fun showResultMessage(result: HttpResult<String>) {
    ToastUtils.show(result.getMessage())
}
