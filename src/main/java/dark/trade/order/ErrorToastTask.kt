/*
 * Shows the backend result's message field as a toast, unchanged.
 */
package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

/** 显示后端返回的错误消息 */
internal fun showErrorToast(result: HttpResult<*>) {
    ToastUtils.showToast(result.message)
}
