/*
 * Fetches contracts for the bean's exchange code: returns null when the code is missing, otherwise
 * sends it as exchangeId and runs ExchangeFetchCoroutine on the IO dispatcher.
 */
package dark.trade.order

import com.alibaba.fastjson.JSONObject
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExchangeCodeCoroutine(
    private val bean: ExchangeBean,
    private val splashActivity: SplashActivity
) {

	suspend operator fun invoke(): HttpResult<List<ExchangeBean>>? {

		val code = bean.exchangeCode

		if (code == null) {
			return null
		}

		val params = JSONObject()
		params.put("exchangeId", code)

		// The same activity serves as Context and SplashActivity.
		return withContext(Dispatchers.IO) { ExchangeFetchCoroutine(splashActivity, splashActivity, params).invoke() }
	}
}
