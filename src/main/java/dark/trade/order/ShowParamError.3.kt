package dark.trade.order

import com.zdfutures.www.utils.MessageUtils

/**
 * Shows a fixed literal text, since the failing parameter is not passed in.
 */
suspend fun showParamError() {
    MessageUtils.showMessage("param error")
}
