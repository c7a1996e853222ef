package dark.trade.order

import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

class ErrorMessageShower(private val result: HttpResult<List<ExchangeBean>>) {

    suspend operator fun invoke() {
        // Toasts the message as-is, without checking retCode or errorCode.
        ToastUtils.showToast(result.message)
    }
}
