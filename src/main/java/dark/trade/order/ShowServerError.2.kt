package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

/**
 * Fixed text for code 500; the response's own message is ignored.
 */
suspend fun showServerError() {
    ToastUtils.show("server error")
}
