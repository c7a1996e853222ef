package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

internal fun showParamError() {
    // Fixed English text rather than a string resource, so it is not localized.
    ToastUtils.show("param error")
}
