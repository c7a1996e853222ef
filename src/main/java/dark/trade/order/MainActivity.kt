package dark.trade.order

import android.content.Context
import android.content.Intent

import com.alibaba.fastjson.e_2
import com.google.gson.reflect.TypeToken
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.Trade2001Bean
import com.zdfutures.www.bean.TradeWsDataBean
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Calls the API and reacts to the returned error code, switching to the main thread for UI work.
suspend fun MainActivity.httpCallCoroutine(
    context: Context, activiy: MainActivity, params: e_2
): HttpResult<String> {
    var result: HttpResult<String>
    // Any failure is turned into an HttpResult by ErrorMapper, so the code switch below still runs
    // and callers get a result instead of an exception.
    result = try {
        ApiClient.getApiService(activiy).fetch(params)
    } catch (ex: Throwable) {
        ErrorMapper.mapError(context, ex).also {
            LogUtils.logWithTag("ApiCaller", ex.message)
        }
    }

    // Toasts and activity starts switch to the main thread; codes that only log stay on the
    // caller's dispatcher.
    if (result.errorCode != 0) when (result.errorCode) {
        4001 -> LogUtils.logWarn("网络连接超时或者网络连接不可达")
        4002 -> LogUtils.logError("IO异常")
        400 -> withContext(Dispatchers.Main) {
            paramErrorCoroutine()
        }
        500 -> withContext(Dispatchers.Main) {
            serverErrorCoroutine()
        }
        -1 -> withContext(Dispatchers.Main) {
            loginRedirectCoroutine(context)
        }
        504 -> LogUtils.logWarn("断网中，没有网络缓存")
        4000 -> {
            // The 4000 toast appears only while the stored "networkStatus" is 1, which is also the
            // default when nothing is stored.
            if (Hawk.get("networkStatus", 1) == 1) {
                withContext(Dispatchers.Main) {
                    resultMessageCoroutine(result)
                }
            }
        }
        else -> {
            //网络返回其他错误信息
            if (result.errorCode != 0) {
                // A null message shows no toast.
                result.message?.run {
                    withContext(Dispatchers.Main) {
                        toastMessageCoroutine(this@run)
                    }
                }
            }
        }
    }
    return result
}

// Gson type token for trade websocket messages carrying Trade2001Bean data.
fun trade2001TypeToken(): TypeToken<TradeWsDataBean<Trade2001Bean>> =
    object : TypeToken<TradeWsDataBean<Trade2001Bean>>() {}

internal suspend inline fun emptyCoroutine() {}

internal suspend fun MainActivity.unreadCountCoroutine(result: HttpResult<String>) {
    Hawk.put("messageCount", result.data)
    result.data?.apply {
        // data must be a decimal integer string; the badge shows only for counts above zero.
        getBinding().messageView.setUnreadCount(this.toInt() > 0)
    }
}

private fun MainActivity.paramErrorCoroutine() {
    ToastUtils.showToast("param error")
}

private fun MainActivity.loginRedirectCoroutine(context: Context?) {
    if (LoginState.isLoggedIn) {
        val list = LoginCacheStore.getLoginCaches()
        // A null cache list or a non-empty one opens LoginActivity; not being logged in, or an
        // empty cache list, falls through to LoginActivity2.
        if (list == null || list.size != 0) {
            context?.startActivity(Intent(context, LoginActivity::class.java))
            return
        }
    }
    context?.startActivity(Intent(context, LoginActivity2::class.java))
}

private fun MainActivity.toastMessageCoroutine(message: String){
    ToastUtils.showToast(message)
}

private fun MainActivity.resultMessageCoroutine(result: HttpResult<*>) {
    ToastUtils.showToast(result.message)
}

private fun MainActivity.serverErrorCoroutine() {
    ToastUtils.showToast("server error")
}
