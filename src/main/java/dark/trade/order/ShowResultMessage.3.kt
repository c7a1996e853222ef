package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.MessageUtils

/**
 * Shows only the result's message text; no other field of the result is read.
 */
suspend fun showResultMessage(result: HttpResult) {
    MessageUtils.showMessage(result.message)
}
