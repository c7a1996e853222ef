/*
 * Shows the given text as a toast, with no filtering or formatting.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

/** 显示提示消息 */
internal fun showMessageToast(message: String) {
    ToastUtils.showToast(message)
}
