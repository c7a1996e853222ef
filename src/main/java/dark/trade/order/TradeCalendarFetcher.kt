package dark.trade.order

import android.content.Context
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.TradeCalendarBean
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import http.ErrorMapper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Request failures never escape: any Throwable but a cancellation is mapped by ErrorMapper into an HttpResult, so
 * callers must check retCode themselves.
 */
suspend fun fetchTradeCalendar(
    context: Context?,
    activity: SplashActivity?,
): HttpResult<Map<String, List<TradeCalendarBean>>> {
    val response = try {
        ApiClient.getApiService(activity!!).getTradeCalendar()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        val res = ErrorMapper.Companion.fromThrowable(context, e)
        LogUtils.info("ApiCaller", e.message)
        res
    }
    // Error handling runs only when retCode is non-zero. The same response is returned either way.
    if (response.retCode != 0) {
        // Toasts and navigation switch to Main, while log-only branches stay on the caller's
        // dispatcher.
        when (response.errorCode) {
            // session no longer valid: send the user back to a login screen
            -1 -> withContext(Dispatchers.Main) {
                LoginRedirect(context)()
            }
            400 -> withContext(Dispatchers.Main) { ParamErrorToast()() }
            500 -> withContext(Dispatchers.Main) { ServerErrorToast()() }
            504 -> {
                LogUtils.info("断网中，没有网络缓存")
            }
            4000 -> {
                // only shown while the stored network status flag is 1
                if (Hawk.get("networkStatus", 1) == 1) {
                    withContext(Dispatchers.Main) { ErrorMessageToast(response) }
                }
            }
            4001 -> {
                LogUtils.info("网络连接超时或者网络连接不可达")
            }
            4002 -> LogUtils.error("IO异常")
            else -> {
                // An errorCode of 0 or a null message shows nothing.
                if (response.errorCode != 0) {
                    val message = response.message
                    if (message != null) {
                        withContext(Dispatchers.Main) {
                            MessageToast(message)()
                        }
                    }
                }
            }
        }
    }
    return response
}
