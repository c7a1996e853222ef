/*
 * Calls the contracts API and returns the result unchanged after acting on its errorCode. A thrown
 * error is logged and mapped by ErrorMapper into a result that goes through the same handling.
 * Code -1 opens a login screen and 400, 500, 4000 or other codes with a message show toasts, each
 * on the main dispatcher; 504, 4001 and 4002 are only logged, and 0 does nothing.
 */
package dark.trade.order

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExchangeFetchCoroutine(
    private val context: Context,
    private val splashActivity: SplashActivity,
    private val params: JSONObject
) {

	suspend operator fun invoke(): HttpResult<List<ExchangeBean>> =

		(try {

			ApiClient.getApiService(splashActivity).getContracts(params)

		} catch (throwable: Throwable) {

			ErrorMapper.fromThrowable(context, throwable).also {

				LogUtils.logWithTag("ApiCaller", throwable.message)
			}

		}).also {


			when (it.errorCode) {

				0 -> return@also

				-1 -> {

					withContext(Dispatchers.Main) {

						LoginRedirect(context).invoke()
					}

					return@also
				}

				400 -> {

					withContext(Dispatchers.Main) {

						ParamErrorToast().invoke()
					}

				}

				500 -> {

					withContext(Dispatchers.Main) {

						ServerErrorToast().invoke()
					}
				}

				504 -> LogUtils.info("断网中，没有网络缓存")

				4002 -> LogUtils.error("IO异常")

				4001 -> LogUtils.info("网络连接超时或者网络连接不可达")

				4000 -> {

					// A missing networkStatus defaults to 1, so 4000 toasts then.
					if (Hawk.get("networkStatus", 1) == 1) {

						withContext(Dispatchers.Main) {

							HttpMessageToast(it).invoke()
						}
					}
				}

				else -> {

					val message = it.message

					if (message != null) {

						withContext(Dispatchers.Main) {

							MessageToast(message).invoke()
						}
					}
				}
			}
		}
}
