/*
 * Shows the fixed text "server error" as a toast and returns nothing.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

fun ServerErrorNotice(): Unit = ToastUtils.showToast("server error")
