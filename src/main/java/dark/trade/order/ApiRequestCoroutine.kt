/*
 * Checks the session through the API service and turns the result into user feedback before
 * returning it. Any error thrown by the call is mapped to an HttpResult by ErrorMapper, so the
 * caller gets a state object instead of an exception from checkSession. A non-zero error code
 * picks the reaction: -1 opens a login screen, while 4000, 400, 500 and unknown codes show toasts.
 * Codes 4001, 4002 and 504 only write to the log.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun apiRequestCoroutine(context: Context?, activity: KlineActivity): HttpResult<Any> {
    val state = try {
        ApiClient.getApiService(activity)
            .checkSession()
    } catch (e: Throwable) {
        val state = ErrorMapper.fromThrowable(context, e)
        LogUtils.debug("ApiCaller", e.message)
        state
    }
    if (state.errorCode != 0) { // errorCode若不等于0，按错误码处理
        when (state.errorCode) {
            -1 -> {
                withContext(Dispatchers.Main) {
                    // A null cache list gives a null size, which is not 0, so that case also opens
                    // LoginActivity. If context is null, no screen is opened.
                    if(LoginState.isLoginCacheEnabled() && LoginCacheStore.getLoginCacheList()?.size != 0){
                        context?.startActivity(Intent(context, LoginActivity::class.java))
                    } else {
                        context?.startActivity(Intent(context, LoginActivity2::class.java))
                    }
                }
            }
            4000 -> {
                // A missing networkStatus key reads as 1, so the server message is shown unless
                // some other value was stored.
                val networkStatus: Int? = Hawk.get<Int>("networkStatus", 1)
                if(networkStatus == 1) {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast(state.message)
                    }
                }
            }
            4001 -> { // 网络连接超时或者网络连接不可达
                LogUtils.logWarning("网络连接超时或者网络连接不可达")
            }
            4002 -> { // IO异常
                LogUtils.error("IO异常")
            }
            400 -> { // param error
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast("param error")
                }
            }
            500 -> { // server status
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast("server error")
                }
            }
            504 -> { // msg not exist in cache && offline
                LogUtils.logWarning("断网中，没有网络缓存")
            }
            else -> {
                // An unknown code with no message returns without showing a toast.
                if(state.errorCode == 0 || state.message == null) {
                    return state
                }
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast(state.message)
                }
            }
        }
    }
    return state
}
