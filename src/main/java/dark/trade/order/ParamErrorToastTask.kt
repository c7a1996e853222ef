/*
 * Shows a fixed English toast for parameter errors, used for code 400.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

/** 显示参数错误提示 */
internal fun showParamErrorToast() {
    ToastUtils.showToast("param error")
}
