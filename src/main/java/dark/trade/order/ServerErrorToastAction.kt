/*
 * Shows a fixed "server error" toast, used for errorCode 500 results.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

internal suspend fun serverErrorToastAction() {
    ToastUtils.showToast("server error")
}
