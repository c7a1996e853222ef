/*
 * Shows the caller's text as a toast, passing it on unchanged.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

fun TextNotice(text: String): Unit = ToastUtils.showToast(text)
