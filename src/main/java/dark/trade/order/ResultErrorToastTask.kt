package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

/** 显示返回结果中的消息（errorCode 为 4000 时） */
internal fun showResultErrorToast(result: HttpResult<*>) {
    // Reached for errorCode 4000 only while the cached networkStatus is 1.
    com.zdfutures.www.utils.ToastUtils.showToast(result.message)
}
