package dark.trade.order

import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

class HttpMessageToast(
    private val result: HttpResult<List<ExchangeBean>>
) {

	/**
	 * Shows the result's own message as-is, without checking retCode or errorCode.
	 */
	suspend operator fun invoke() {

		ToastUtils.showToast(result.message);
	}
}
