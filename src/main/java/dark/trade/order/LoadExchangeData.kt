/*
 * Fetches the contract list for one exchange for MainActivity and turns a failed reply into user
 * feedback. It shows the loading dialog on the main thread, runs the request on the IO dispatcher,
 * and maps any thrown exception into an HttpResult, so both paths feed one errorCode switch that
 * opens a login screen, shows a toast or logs. The result is returned whatever its errorCode, so
 * callers must check it; the dialog stays open here, and refreshPagerAdapter dismisses it.
 */
package dark.trade.order

import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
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

suspend fun MainActivity.loadExchangeData(exchange: ExchangeBean): HttpResult<List<ExchangeBean>> {
    // 显示进度对话框
    withContext(Dispatchers.Main) {
        progressDialogText(ToastUtils.getResString(this@loadExchangeData, R.string.loading))
    }

    val params = JSONObject()
    // The request body carries only the exchange's exchangeCode, sent under the key exchangeId.
    params["exchangeId"] = exchange.exchangeCode

    ///////////////////////////网络请求代码///////////////////////////
    // 调用 API 客户端发起请求并处理返回结果
    return withContext(Dispatchers.IO) {
        var result = try {
            ApiClient.getApiService(this@loadExchangeData).getContracts(params)
        } catch (exception: Throwable) {
            // apply logs the exception message under the tag ApiCaller and still yields the mapped
            // HttpResult, so a failed call goes through the same errorCode switch as a server
            // reply.
            ErrorMapper.fromThrowable(this@loadExchangeData, exception).apply {
                LogUtils.logWithTag("ApiCaller", exception.message)
            }
        }
        if (result.errorCode != 0) {
            // This block runs on IO, so each case that touches the UI switches to
            // Dispatchers.Main; the 504, 4001 and 4002 cases only write to the log.
            when (result.errorCode) {
                -1 -> withContext(Dispatchers.Main) {
                    // Quick login on with cached accounts goes to the quick login, otherwise to the login form
                    if (LoginState.isLoginCacheEnabled()) {
                        val loginCaches = LoginCacheStore.getLoginCacheList()
                        // A null cache list also leads to the quick login; only an empty list
                        // falls through to login.
                        if (loginCaches == null || loginCaches.size != 0) {
                            startActivity(Intent(this@loadExchangeData, LoginActivity::class.java))
                            return@withContext
                        }
                    }
                    startActivity(Intent(this@loadExchangeData, LoginActivity2::class.java))
                }
                400 -> withContext(Dispatchers.Main) {
                    ToastUtils.showToast("param error")
                }
                500 -> withContext(Dispatchers.Main) {
                    ToastUtils.showToast("server error")
                }
                504 -> LogUtils.info("\u65ad\u7f51\u4e2d\uff0c\u6ca1\u6709\u7f51\u7edc\u7f13\u5b58")
                // Hawk returns 1 when networkStatus was never stored, so the toast shows unless
                // that flag holds another value.
                4000 -> if (Hawk.get("networkStatus", 1) == 1) {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast(result.message)
                    }
                }
                4001 -> LogUtils.info("\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\u6216\u8005\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u8fbe")
                4002 -> LogUtils.error("IO\u5f02\u5e38")
                else -> if (result.errorCode != 0) {
                    // Codes without their own case show the server message only when it is
                    // non-null; a null message gives no feedback.
                    result.message?.let { message ->
                        withContext(Dispatchers.Main) {
                            ToastUtils.showToast(message)
                        }
                    }
                }
            }
        }
        result
    }
}
