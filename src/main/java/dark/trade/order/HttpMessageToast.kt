package dark.trade.order

import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

class HttpMessageToast(
    private val result: HttpResult<List<ExchangeBean>>
) {

	/**
	 * Shows the result's own message; used for error code 4000.
	 */
	suspend operator fun invoke() {

		ToastUtils.showToast(result.message);
	}
}
