/*
 * Shows a fixed parameter-error toast, from plain or suspending code.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

fun ShowParamError() {
    ToastUtils.showToast("param error")
}

suspend fun showParamError() {
    ToastUtils.showToast("param error")
}
