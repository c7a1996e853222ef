/*
 * Shows the given message string as a toast.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

internal suspend fun messageToastAction(message: String) {
    ToastUtils.showToast(message)
}
