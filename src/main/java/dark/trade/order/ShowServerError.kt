package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

/**
 * Used for code 500; this fixed text replaces any server message.
 */
fun ShowServerError() {
    ToastUtils.showToast("server error")
}
