/*
 * Sends a cancel request for one order ID and returns the server's HttpResult, or a result built
 * by ErrorMapper if anything throws. Before the request it adds a trade log entry for the current
 * account. Every non-zero error code is handled only through side effects (a toast, a log line or
 * a login screen), and the same result is still returned to the caller.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.TradeLogStore
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.TradeLogBean
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.TimeUtils
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cancelOrderCoroutine(
    context: Context?,
    activity: TradeOrderActivity2,
    orderId: String
): HttpResult<Any> {
    val map = HashMap<String, Any>()
    var result: HttpResult<Any>
    try {
        map["orderId"] = orderId
        val logBean = TradeLogBean.LogBean(7)
        logBean.contractCode = activity.contractCode
        logBean.delegateId = orderId
        logBean.account = LoginCacheStore.currentAccountKey()
        logBean.content = activity.getString(R.string.f6) + ":"
        val tradeLogBean = TradeLogBean(TimeUtils.getCurrentDate(), logBean)
        TradeLogStore.addLog(LoginCacheStore.currentAccountKey(), tradeLogBean)

        // A throw from the logging steps above also reaches the catch, so the request is then
        // never sent.
        result = ApiClient.getApiService(activity).cancelOrder(map)
    } catch (e: Throwable) {
        result = ErrorMapper.fromThrowable(context, e)
        LogUtils.error("ApiCaller", e.message)
    }
    // Success returns at once with no UI work. Every other code runs one branch below and is then
    // returned at the end.
    if (result.errorCode == 0) {
        return result
    }
    when (result.errorCode) {
        400 -> {
            // UI calls switch to the main dispatcher because the caller's dispatcher is not fixed
            // here.
            withContext(Dispatchers.Main) {
                ToastUtils.showToast("param error")
            }
        }
        500 -> {
            withContext(Dispatchers.Main) {
                ToastUtils.showToast("server error")
            }
        }
        // IO error
        4002 -> {
            LogUtils.error("IO异常")
        }
        4000 -> {
            // The stored flag defaults to 1 when absent, so the server message is shown unless
            // some other value has been saved.
            val networkStatus = Hawk.get("networkStatus", 1)
            if (networkStatus == 1) {
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast(result.message)
                }
            }
        }
        // connection timed out or unreachable
        4001 -> {
            LogUtils.logWarning("网络连接超时或者网络连接不可达")
        }
        // offline, no network cache
        504 -> {
            LogUtils.logWarning("断网中，没有网络缓存")
        }
        // not signed in: open a login screen
        -1 -> {
            withContext(Dispatchers.Main) {
                // An empty cache list falls through to LoginActivity2. With a null context, nothing
                // opens.
                if (LoginState.isLoginCacheEnabled() && LoginCacheStore.getLoginCacheList().let { it == null || it.size != 0 }) {
                    context?.startActivity(Intent(context, LoginActivity::class.java))
                } else {
                    context?.startActivity(Intent(context, LoginActivity2::class.java))
                }
            }
        }
        else -> {
            // Codes with no branch of their own show the server message, but only when it is
            // non-null.
            if (result.errorCode != 0 && result.message != null) {
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast(result.message)
                }
            }
        }
    }
    return result
}
