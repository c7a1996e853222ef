package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

internal suspend fun showMessage(message: String) {
    // Fallback for unlisted error codes; the caller passes only a non-null message.
    ToastUtils.showToast(message)
}
