package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

internal suspend fun showServerError() {
    // Fixed text for errorCode 500; the caller runs this on the main dispatcher.
    ToastUtils.showToast("server error")
}
