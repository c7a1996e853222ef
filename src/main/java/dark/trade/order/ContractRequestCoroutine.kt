/*
 * Sends an add-optional request and turns any non-zero error code into feedback: a toast, a log
 * line or a login screen. Thrown errors are mapped into the same HttpResult shape, so one when
 * block covers both server and transport failures, and the result always goes back to the caller.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ContractRequestCoroutine(
    context: Context?,
    activity: KlineActivity,
    body: JSONObject
): HttpResult<ExchangeBean> {
    // Any Throwable from getting the service or making the call is converted by ErrorMapper
    // instead of propagating, and its message is logged at debug level.
    val result = try {
        val api = ApiClient.getApiService(activity)
        api.addOptional(body)
    } catch (e: Throwable) {
        ErrorMapper.fromThrowable(context, e).also {
            LogUtils.debug("ApiCaller", e.message)
        }
    }
    // An error code of zero means success and skips all feedback.
    if (result.errorCode != 0) {
        when (result.errorCode) {
            400 -> {
                // Toasts and activity starts are switched to the main dispatcher because this
                // function does not fix which dispatcher it runs on.
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast("param error")
                }
            }
            4002 -> {
                LogUtils.error("IO异常")
            }
            500 -> {
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast("server error")
                }
            }
            504 -> {
                LogUtils.logWarning("断网中，没有网络缓存")
            }
            4000 -> {
                // The toast shows only when the stored networkStatus is 1, and a missing key also
                // counts as 1 through the default.
                if (Hawk.get("networkStatus", 1) == 1) {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast(result.message)
                    }
                }
            }
            4001 -> {
                LogUtils.logWarning("网络连接超时或者网络连接不可达")
            }
            -1 -> {
                // Error -1 opens a login screen, and a null context skips startActivity through
                // the safe call.
                if (LoginState.isLoginCacheEnabled()) {
                    val cache = LoginCacheStore.getLoginCacheList()
                    // With caching on, a present but empty list opens LoginActivity2, while a null
                    // list or one with entries (for example size 3) opens LoginActivity.
                    if (cache != null && cache.size == 0) {
                        withContext(Dispatchers.Main) {
                            context?.startActivity(
                                Intent(
                                    context,
                                    LoginActivity2::class.java
                                )
                            )
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            context?.startActivity(
                                Intent(
                                    context,
                                    LoginActivity::class.java
                                )
                            )
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        context?.startActivity(
                            Intent(
                                context,
                                LoginActivity2::class.java
                            )
                        )
                    }
                }
            }
            else -> {
                // Unlisted codes toast the server message, and a null message shows nothing.
                if (result.errorCode != 0) {
                    result.message?.let {
                        withContext(Dispatchers.Main) {
                            ToastUtils.showToast(it)
                        }
                    }
                }
            }
        }
    }
    return result
}
