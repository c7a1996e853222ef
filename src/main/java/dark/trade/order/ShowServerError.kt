/*
 * Shows a fixed server-error toast, from plain or suspending code.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

fun ShowServerError() {
    ToastUtils.showToast("server error")
}

suspend fun showServerError() {
    ToastUtils.showToast("server error")
}
