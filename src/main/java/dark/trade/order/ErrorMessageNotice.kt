package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

/**
 * Same behaviour as ErrorMessageToast: shows result.message unchanged.
 */
fun ErrorMessageNotice(result: HttpResult<*>): Unit {
    ToastUtils.showToast(result.message)
}
