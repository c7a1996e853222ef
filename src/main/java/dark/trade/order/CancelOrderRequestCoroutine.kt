/*
 * Sends a cancel request for one order id and always hands back an HttpResult, turning a thrown
 * exception into a mapped error result. Non-zero error codes first get a matching reaction: a
 * main-thread screen or toast, or just a log line.
 */
package dark.trade.order

import android.content.Context
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cancelOrderRequest(
        context: Context,
        orderId: String,
        activity: TradeOrderActivity
): HttpResult<Any> {
    val result =
            try {
                val params = HashMap<String, Any>()
                params["orderId"] = orderId
                val apiService = ApiClient.getApiService(activity)
                apiService.cancelOrder(params)
            } catch (e: Throwable) {
                val mapped = ErrorMapper.fromThrowable(context, e)
                LogUtils.logWarning("ApiCaller", e.message)
                mapped
            }
    val errorCode = result.errorCode
    // Code 0 means success and skips every error reaction.
    if (errorCode == 0) {
        return result
    }
    when (errorCode) {
        -1 -> withContext(Dispatchers.Main) { navigateToLoginScreen(context) }
        400 -> withContext(Dispatchers.Main) { showParamError() }
        500 -> withContext(Dispatchers.Main) { showServerError() }
        4000 -> {
            // The error toast appears only when the stored networkStatus is 1. A missing key
            // defaults to 1, so it still appears.
            if (Hawk.get<Int>("networkStatus", 1) == 1) {
                withContext(Dispatchers.Main) { showHttpError(result) }
            }
        }
        4001 -> LogUtils.debug("\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\u6216\u8005\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u8fbe")
        4002 -> LogUtils.error("IO\u5f02\u5e38")
        504 -> LogUtils.debug("\u65ad\u7f51\u4e2d\uff0c\u6ca1\u6709\u7f51\u7edc\u7f13\u5b58")
        else -> {
            // Unlisted codes show the server message, or nothing if it is null.
            val message = result.message
            if (message != null) {
                withContext(Dispatchers.Main) { showMessage(message) }
            }
        }
    }

    return result
}
