/*
 * Requests position details for one settlement date and turns every outcome, success or thrown
 * error, into a single HttpResult that the caller always gets back. A thrown error is mapped into
 * a result by ErrorMapper and logged, so control always reaches the error-code dispatch below.
 * That dispatch switches to the main dispatcher only for UI reactions such as the login redirect
 * and toasts, while codes 4001, 4002 and 504 are only logged.
 */
package dark.trade.order

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.PositionDetailsBean
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FetchPositionDetailsCoroutine(
    context: Context,
    settleDate: String,
    mainActivity: MainActivity
): HttpResult<PositionDetailsBean> {
    // Any exception from building the request body or calling the service is captured here rather
    // than escaping the coroutine.
    val outcome: Result<HttpResult<PositionDetailsBean>> = runCatching {
        val topMap = JSONObject();
        topMap.put("settleDate", settleDate);
        ApiClient.getApiService(mainActivity).getPositionDetails(topMap)
    }
    // Both branches yield an HttpResult, so the dispatch below handles request failures and server
    // replies the same way.
    val result = outcome.fold(
        onSuccess = { it },
        onFailure = { error ->
            ErrorMapper.fromThrowable(context, error).also {
                LogUtils.logWithTag("ApiCaller", error.message)
            }
        })

    when (result.errorCode) {
        0 -> return result
        -1 -> {
            withContext(Dispatchers.Main) {
                redirectToLogin(context)
            }
            return result
        }

        400 -> {
            withContext(Dispatchers.Main) {
                showParamErrorToast()
            }
            return result
        }

        500 -> {
            withContext(Dispatchers.Main) {
                showServerErrorToast()
            }
            return result
        }

        4000 -> {
            // only reported while the stored network status is 1
            val stat: Int? = Hawk.get("networkStatus", 1)
            if (stat == 1) {
                withContext(Dispatchers.Main) {
                    showErrorToast(result)
                }
            }
            return result
        }

        4001 -> {
            //连接超时
            LogUtils.logWarning("网络连接超时或者网络连接不可达")
            return result
        }

        4002 -> {
            //IO异常
            LogUtils.error("IO异常")
            return result
        }

        504 -> {
            LogUtils.logWarning("断网中，没有网络缓存")
            return result
        }

        else -> {
            if (result.errorCode != 0) {
                result.message?.let {
                    withContext(Dispatchers.Main) {
                        showMessageToast(it)
                    }
                }
            }
            return result
        }
    }
}
