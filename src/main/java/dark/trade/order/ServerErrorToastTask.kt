/*
 * Shows a fixed English toast for server errors, used for code 500.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

/** 显示服务器错误提示 */
internal fun showServerErrorToast() {
    ToastUtils.showToast("server error")
}
