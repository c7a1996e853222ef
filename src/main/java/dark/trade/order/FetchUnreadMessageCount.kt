package dark.trade.order

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 调用接口并按返回码处理结果，每个返回码用独立的 suspend 函数处理。
 *
 * - 400 → showParamError()
 * - 500 → showServerError()
 * - -1 → navigateToLogin()
 * - 4000 → 根据 networkStatus 决定是否提示返回信息
 * - 4001 → 连接超时，输出日志
 * - 4002 → IO异常，输出日志
 * - 504 → 断网且无缓存，输出日志
 * - 其他 → 提示返回信息
 */
suspend fun fetchUnreadMessageCount(
    context: Context,
    activity: MainActivity,
    param: JSONObject,
): HttpResult<String> {
    // Any Throwable thrown by the request becomes an error result from ErrorMapper, so callers get
    // a result back instead of an exception.
    val result: HttpResult<String> = try{
        ApiClient.getApiService(activity).getUnreadMessageCount(param)
    }
    catch (e: Throwable) {
        val errorResult = ErrorMapper.fromThrowable(context, e)
        LogUtils.error("ApiCaller", e.message)
        errorResult
    }

    // Zero means success and skips all handling; the same result object is returned in every case.
    if (result.getErrorCode() != 0) {
        when (result.getErrorCode()) {
            -1 -> {
                // Navigation and toasts switch to the main thread; codes 4001, 4002 and 504 only
                // log, so they stay on the caller's dispatcher.
                withContext(Dispatchers.Main) { navigateToLogin(context) }
            }
            400 -> {
                withContext(Dispatchers.Main) { showParamError() }
            }
            500 -> {
                withContext(Dispatchers.Main) { showServerError() }
            }
            4000 -> {
                // If "networkStatus" was never stored, the default of 1 applies and the message is
                // shown.
                if (Hawk.get("networkStatus", 1) == 1) {
                    withContext(Dispatchers.Main) { showResultMessage(result) }
                }
            }
            4001 -> {
                LogUtils.logWarning("网络连接超时或者网络连接不可达")
            }
            4002 -> {
                LogUtils.error("IO异常")
            }
            504 -> {
                LogUtils.logWarning("断网中，没有网络缓存")
            }
            else -> {
                val errorMessage = result.getMessage()
                // A null message shows nothing for unlisted codes.
                if (errorMessage != null) {
                    withContext(Dispatchers.Main) { showMessage(errorMessage) }
                }
            }
        }
    }
    return result
}
