package dark.trade.order

import com.zdfutures.www.utils.MessageUtils

/**
 * Passes the label unchanged to the shared message display.
 */
suspend fun showStringMessage(label: String) {
    MessageUtils.showMessage(label)
}
