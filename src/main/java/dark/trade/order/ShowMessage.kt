/*
 * Shows the given text as a toast, from plain or suspending code.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

fun ShowMessage(message: String) {
    ToastUtils.showToast(message)
}

suspend fun showMessage(message: String) {
    ToastUtils.showToast(message)
}
