/*
 * Sends an order request through the API service's addOptional call and turns every outcome,
 * returned or thrown, into an HttpResult whose errorCode picks one side effect: a toast, a log
 * line or a jump to a login screen. The KlineActivity extension hands each case to the small
 * helper coroutines in this package, while the top-level function handles the same cases inline.
 * Both return the result unchanged, so the caller still sees the errorCode.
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

/**
 * 发起请求，按错误码在主线程提示或跳转登录，并返回请求结果
 */
internal suspend fun KlineActivity.exchangeRequestCoroutine(
    context: Context?,
    params: JSONObject
): HttpResult<ExchangeBean> {
    // Both the try and the catch assign it, so it is always set before the errorCode switch.
    lateinit var result: HttpResult<ExchangeBean>
    try {
        // The receiver activity builds the API service; the context parameter is used only for
        // error mapping and login navigation.
        result = ApiClient.getApiService(this@exchangeRequestCoroutine).addOptional(params)
    } catch (throwable: Throwable) {
        // A thrown failure becomes a result instead of propagating, so it goes through the same
        // errorCode switch as a server reply.
        result = ErrorMapper.fromThrowable(context, throwable)
        LogUtils.error("ApiCaller", throwable.message)
    }

    when (result.errorCode) {
        0 -> {}
        4000 -> {
            // Hawk returns 1 when networkStatus was never stored, so the message shows by default;
            // any other stored value silences 4000 messages.
            if (Hawk.get("networkStatus", 1) == 1) {
                resultMessageCoroutine(result)
            }
        }
        4001 -> LogUtils.info("网络连接超时或者网络连接不可达")
        4002 -> LogUtils.logWarning("IO异常")
        400 -> paramErrorCoroutine()
        -1 -> loginRedirectCoroutine(context)
        504 -> LogUtils.info("断网中，没有网络缓存")
        500 -> serverErrorCoroutine()
        else -> {
            // Any unlisted code toasts the server's message, and shows nothing when the message is
            // null.
            if (result.errorCode != 0) {
                result.message?.let {
                    toastMessageCoroutine(it)
                }
            }
        }
    }
    return result
}

suspend fun ExchangeRequestCoroutine(
    context: Context?,
    activity: KlineActivity,
    requestBody: JSONObject
): HttpResult<ExchangeBean> {
    var httpResult: HttpResult< ExchangeBean>
    try {
        val api = ApiClient.getApiService(activity)
        httpResult = api.addOptional(requestBody)
    } catch (e: Throwable) {
        httpResult = ErrorMapper.fromThrowable(context, e)
        LogUtils.error("ApiCaller", e.message)
    }


    // Code 0 gets no handling at all; every other code is switched on below, with UI work moved to
    // the main thread.
    if(httpResult.errorCode != 0){
        when(httpResult.errorCode){
            504 ->{//没有网络
                LogUtils.info("断网中，没有网络缓存")
            }

            4000 ->{//根据networkStatus决定是否提示
                val networkStatus = Hawk.get("networkStatus", 1)
                if(networkStatus != null && networkStatus == 1) {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast(httpResult.message)
                    }
                }
            }

            500 -> {//服务器报错
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast("server error")
                }
            }

            -1 -> {//重新登录
                withContext(Dispatchers.Main) {
                    // An enabled cache with a null or non-empty account list opens LoginActivity;
                    // an empty list or a disabled cache opens LoginActivity2.
                    val loginActivity = if (LoginState.isLoginCacheEnabled()) {
                        val loginAccounts = LoginCacheStore.getLoginCacheList()
                        if (loginAccounts != null && loginAccounts.size == 0) {
                            LoginActivity2::class.java
                        } else {
                            LoginActivity::class.java
                        }
                    } else {
                        LoginActivity2::class.java
                    }
                    // A null context skips navigation.
                    context?.startActivity(Intent(context, loginActivity))

                }
            }

            400 -> {//参数错误
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast("param error")
                }
            }

            4001 -> {//连接超时
                LogUtils.info("网络连接超时或者网络连接不可达")
            }

            4002 ->{//IO异常
                LogUtils.error("IO异常")
            }

            else ->{
                if(httpResult.errorCode != 0 && httpResult.message != null) {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast(httpResult.message)
                    }
                }
            }
        }
    }

    return httpResult
}
