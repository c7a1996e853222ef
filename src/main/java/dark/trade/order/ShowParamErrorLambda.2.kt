package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

internal suspend fun showParamError() {
    // Fixed text for errorCode 400; the caller runs this on the main dispatcher.
    ToastUtils.showToast("param error")
}
