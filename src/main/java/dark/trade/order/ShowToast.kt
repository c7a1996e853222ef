package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

/**
 * Passes the message straight to ToastUtils, with no extra formatting.
 */
internal fun showToast(message: String) {
    ToastUtils.showToast(message)
}
