package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

internal suspend fun delayedToastAction(message: String) {
    // Shows the message immediately. This function adds no delay.
    ToastUtils.showToast(message)
}
