/*
 * Fetches the optional contract list and handles its error code, switching to the main thread for
 * login redirects and toasts; some codes are only logged. The result is returned either way.
 */
package dark.trade.order

import android.content.Context
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.fetchOptionalContracts(context: Context): HttpResult<List<ExchangeBean>> {
    // Any Throwable is mapped by ErrorMapper into an HttpResult, so the code below handles one
    // shape.
    val result = try {
        ApiClient.getApiService(this).getOptionalList()
    } catch (e: Throwable) {
        val mapped = ErrorMapper.fromThrowable(context, e)
        com.zdfutures.www.utils.LogUtils.error("ApiCaller", e.message)
        mapped
    }
    // A retCode of 0 skips all error handling.
    if (result.retCode == 0) return result

    when (result.errorCode) {
        -1 -> { withContext(Dispatchers.Main) { redirectToLogin(context) } }
        400 -> { withContext(Dispatchers.Main) { showParamErrorToast() } }
        500 -> { withContext(Dispatchers.Main) { showServerErrorToast() } }
        504 -> {
            // 离线且无缓存：仅记录日志
            LogUtils.logWarning("断网中，没有网络缓存")
        }
        4001 -> {
            LogUtils.logWarning("网络连接超时或者网络连接不可达")
        }
        4002 -> {
            LogUtils.info("IO异常")
        }
        4000 -> {
            // 仅当缓存的网络状态为 1 时弹出错误提示
            val statusCached: Int? = Hawk.get("networkStatus", 1)
            if (statusCached == 1) {
                withContext(Dispatchers.Main) { showErrorToast(result) }
            }
        }
        else -> {
            val message = result.message
            // Error code 0 or a null message shows nothing.
            if (result.errorCode != 0 && message != null) {
                withContext(Dispatchers.Main) { showMessageToast(message) }
            }
        }
    }
    return result
}
