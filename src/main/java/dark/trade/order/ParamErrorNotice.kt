/*
 * Shows the fixed text "param error" as a toast and returns nothing.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

fun ParamErrorNotice(): Unit = ToastUtils.showToast("param error")
