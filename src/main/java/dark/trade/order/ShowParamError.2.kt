package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

/**
 * Fixed text for code 400; the response's own message is ignored.
 */
suspend fun showParamError() {
    ToastUtils.show("param error")
}
