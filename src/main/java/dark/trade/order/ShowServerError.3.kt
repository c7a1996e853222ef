package dark.trade.order

import com.zdfutures.www.utils.MessageUtils

/**
 * Shows a fixed literal text, since no error details are passed in.
 */
suspend fun showServerError() {
    MessageUtils.showMessage("server error")
}
