package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

/**
 * Handler calls this for unlisted codes only when the message is non-null.
 */
suspend fun showMessage(message: String) {
    ToastUtils.show(message)
}
