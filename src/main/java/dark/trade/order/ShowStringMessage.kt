package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

/**
 * Passes the label unchanged to the shared message display.
 */
suspend fun showStringMessage(label: String) {
    ToastUtils.showToast(label)
}
