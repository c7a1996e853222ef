package dark.trade.order

import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

internal suspend fun resultToastAction(result: HttpResult<List<ExchangeBean>>) {
    // Shows the result's message, the same as errorToastAction does.
    ToastUtils.showToast(result.message)
}
