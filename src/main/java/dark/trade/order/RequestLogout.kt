/*
 * Sends the logout request and handles its error code: failures other than cancellation become an
 * error result, known codes show a toast, reopen login or only log, and the result is returned in
 * every case.
 */
package dark.trade.order

import android.content.Context
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import http.ErrorMapper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun requestLogout(context: Context, activity: MainActivity): HttpResult<Any> {
    // Any Throwable from the request but a cancellation is turned into an error result, so callers
    // get a result instead of an exception.
    val result = try {
        ApiClient.getApiService(activity).logout()
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation working instead of turning it into an error
        // result.
        if (e is CancellationException) throw e
        val errorResult = ErrorMapper.fromThrowable(context, e)
        LogUtils.error("ApiCaller", e.message)
        errorResult
    }
    if (result.errorCode != 0)
        when (result.errorCode) {
            // Toasts and screen changes are switched to Dispatchers.Main because they touch the
            // UI.
            500 -> withContext(Dispatchers.Main) {
                ShowServerError()
            }
            400 -> withContext(Dispatchers.Main) {
                ShowParamError()
            }
            -1 -> withContext(Dispatchers.Main) {
                // Code -1 reopens login; openLoginScreen picks the screen from the login cache
                // state.
                openLoginScreen(context)
            }
            4000 -> {
                // Only show the message while the stored network status flag is 1
                val networkStatus: Int? = Hawk.get("networkStatus", 1)
                if (networkStatus == 1) {
                    withContext(Dispatchers.Main) {
                        ShowResultMessage(result)
                    }
                }
            }
            504 ->
                LogUtils.logWarning("断网中，没有网络缓存")
            4001 ->
                LogUtils.logWarning("网络连接超时或者网络连接不可达")
            4002 ->
                LogUtils.info("IO异常")
            else -> {
                // Unlisted codes toast the server message only when it is non-null, which the !!
                // below relies on.
                if (result.errorCode != 0 && result.message != null) {
                    withContext(Dispatchers.Main) { ShowMessage(result.message!!) }
                }
            }
        }
    return result
}
