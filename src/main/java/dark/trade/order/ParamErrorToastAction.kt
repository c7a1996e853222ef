/*
 * Shows a fixed "param error" toast, used for errorCode 400 results.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

internal suspend fun paramErrorToastAction() {
    ToastUtils.showToast("param error")
}
