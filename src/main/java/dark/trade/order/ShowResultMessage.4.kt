package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

internal fun showResultMessage(result: HttpResult) {
    // Shows the message from the result as it is, with no fallback text.
    ToastUtils.show(result.message)
}
