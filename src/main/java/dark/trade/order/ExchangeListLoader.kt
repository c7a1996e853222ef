/*
 * Fetches the exchange list through the API service bound to the splash activity and, on failure,
 * reacts to the error before handing the result back. A thrown error, including the one from a
 * null splash, is turned into an HttpResult by ErrorMapper and logged. A result with retCode 0
 * returns at once. Otherwise errorCode picks the reaction, and any UI work is switched to the main
 * dispatcher.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExchangeListLoader(
    private val context: Context?,
    private val splash: SplashActivity?,
) {

    suspend operator fun invoke(): HttpResult<List<ExchangeBean>> {
        var result: HttpResult<List<ExchangeBean>>
        try {
            result = ApiClient.getApiService(splash!!).getExchangeList()
        } catch (error: Throwable) {
            result = ErrorMapper.fromThrowable(context, error)
            LogUtils.error("ApiCaller", error.message)
        }

        if (result.retCode == 0) {
            return result
        }

        when (result.errorCode) {
            -1 -> {
                withContext(Dispatchers.Main) {
                    val targetActivity = when {
                        LoginState.isLoginCacheEnabled() -> {
                            val loginList = LoginCacheStore.getLoginCacheList()
                            // With login caching on, a null or non-empty cached list leads to
                            // LoginActivity, and only an empty list leads to LoginActivity2. With
                            // caching off, LoginActivity2 is always used.
                            if (loginList == null || loginList.isNotEmpty()) {
                                LoginActivity::class.java
                            } else {
                                LoginActivity2::class.java
                            }
                        }
                        else -> {
                            LoginActivity2::class.java
                        }
                    }

                    // With a null context no screen is started, but the failed result is still
                    // returned.
                    context?.startActivity(Intent(context, targetActivity))
                }
            }
            400 -> withContext(Dispatchers.Main) { ParamErrorNotice() }
            500 -> withContext(Dispatchers.Main) { ServerErrorNotice() }
            504 -> LogUtils.logWarning("断网中，没有网络缓存")
            4000 -> {
                // The toast is shown only when the stored "networkStatus" value is 1, which is
                // also the default when the key is absent.
                val networkStatus = Hawk.get("networkStatus", 1)
                if (networkStatus == 1) {
                    withContext(Dispatchers.Main) {
                        ErrorMessageToast(result)
                    }
                }
            }
            4001 -> LogUtils.logWarning("网络连接超时或者网络连接不可达")
            4002 -> LogUtils.debug("IO异常")
            else -> if (result.errorCode != 0) {
                result.message?.let { message ->
                    withContext(Dispatchers.Main) {
                        TextNotice(message)
                    }
                }
            }
        }

        return result
    }
}
