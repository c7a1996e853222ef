/*
 * Fetches the exchange list and reacts to any failure before returning the result. Errors thrown
 * by the call become an HttpResult through ErrorMapper, so callers always get a result back. Its
 * errorCode then picks a login redirect, a toast or only a log line. UI work is switched to
 * Dispatchers.Main.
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

internal suspend fun fetchExchangeListAction(
    context: Context,
    activity: MainActivity
): HttpResult<List<ExchangeBean>> {
    // The activity builds the API service, while context is used for error mapping and for the UI
    // reactions.
    val result = try {
        ApiClient.getApiService(activity).getExchangeList()
    } catch (e: Throwable) {
        val errorResult = ErrorMapper.fromThrowable(context, e)
        LogUtils.debug("ApiCaller", e.message)
        errorResult
    }
    // Code 0 means success and skips every reaction.
    if (result.errorCode != 0) {
        when (result.errorCode) {
            -1 -> {
                // For -1 the user is sent to a login screen, and the same failed result is still
                // returned.
                withContext(Dispatchers.Main) {
                    loginRedirectAction(context)
                }
                return result
            }

            400 -> {
                withContext(Dispatchers.Main) {
                    paramErrorToastAction()
                }
                return result
            }

            500 -> {
                withContext(Dispatchers.Main) {
                    serverErrorToastAction()
                }
                return result
            }

            504 -> {
                LogUtils.logWarning("断网中，没有网络缓存")
                return result
            }

            4000 -> {
                // A missing networkStatus reads as 1, so the toast shows unless some other status
                // is stored. This branch has no return and reaches the final return with the same
                // result.
                val networkStatus: Int? = Hawk.get("networkStatus", 1)
                if (networkStatus != null) {
                    if (networkStatus == 1) {
                        withContext(Dispatchers.Main) {
                            errorToastAction(result)
                        }
                    }
                }
            }

            4001 -> {
                LogUtils.logWarning("网络连接超时或者网络连接不可达")
                return result
            }

            4002 -> {
                LogUtils.error("IO异常")
                return result
            }

            else -> {
                // Any other nonzero code toasts the server message when there is one. A null
                // message gives no feedback.
                if (result.errorCode != 0) {
                    val message = result.message
                    if (message != null) {
                        withContext(Dispatchers.Main) {
                            messageToastAction(message)
                        }
                    }
                    return result
                }
            }
        }
    }
    return result
}
