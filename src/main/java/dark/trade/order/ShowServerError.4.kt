package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

internal fun showServerError() {
    // Fixed English text rather than a string resource, so it is not localized.
    ToastUtils.show("server error")
}
