/*
 * Sends the login request with the given JSON parameters and returns its HttpResult, and a thrown
 * exception becomes an error result through ErrorMapper. A zero error code is returned at once.
 * Any other code first goes through a switch that logs it, shows a toast or reopens a login
 * screen, and the same result is then returned. Toasts and activity starts are switched to
 * Dispatchers.Main.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.LoginCacheBean
import com.zdfutures.www.bean.UserBean
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RequestUserCoroutine(
    private val context: Context?,
    private val activity: LoginActivity2,
    private val param: JSONObject,
) {
    suspend fun run(): HttpResult<UserBean> {
        val result: HttpResult<UserBean> =
            try {
                ApiClient.getApiService(activity).login(param)
            } catch (e: Throwable) {
                // Any Throwable, including coroutine cancellation, is turned into a result and
                // logged, so the switch below handles failures the same way as server error codes.
                ErrorMapper.fromThrowable(context, e).apply { LogUtils.logWithTag("ApiCaller", e.message) }
            }

        if (result.errorCode == 0) return result

        when (result.errorCode) {
            504 -> LogUtils.info("断网中，没有网络缓存")
            4001 -> LogUtils.info("网络连接超时或者网络连接不可达")
            4000 -> {
                // Code 4000 is toasted only while the stored networkStatus is 1, which is also the
                // default when the key is absent.
                val networkStatus: Int? = Hawk.get("networkStatus", 1)
                if (networkStatus == 1) {
                    withContext(Dispatchers.Main) { ToastUtils.showToast(result.message) }
                }
            }
            400 -> withContext(Dispatchers.Main) { ToastUtils.showToast("param error") }
            500 -> withContext(Dispatchers.Main) { ToastUtils.showToast("server error") }
            4002 -> LogUtils.error("IO异常")
            // Reopen a login screen, chosen by the quick-login switch and cached accounts
            -1 -> withContext(Dispatchers.Main) {
                // With quick login off, control skips straight to opening LoginActivity2.
                if (LoginState.isLoginCacheEnabled()) {
                    val accounts: List<LoginCacheBean>? = LoginCacheStore.getLoginCacheList()
                    // With quick login on, a cached account list that is null or non-empty goes to
                    // LoginActivity; an empty list, or quick login off, falls through to LoginActivity2.
                    if (accounts == null || accounts.size != 0) {
                        context?.startActivity(Intent(context, LoginActivity::class.java))
                        return@withContext
                    }
                }
                context?.startActivity(Intent(context, LoginActivity2::class.java))
            }
            else -> {
                // Other codes toast the server's message, and no toast is shown when that message
                // is null.
                if (result.errorCode != 0 && result.message != null) {
                    withContext(Dispatchers.Main) { ToastUtils.showToast(result.message!!) }
                }
            }
        }

        // Error results are returned as well, after their side effects, so the caller sees every
        // outcome.
        return result
    }
}
