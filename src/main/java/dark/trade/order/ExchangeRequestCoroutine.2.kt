package dark.trade.order

import android.content.Context
import android.content.Intent

import com.alibaba.fastjson.e_2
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

suspend fun ExchangeRequestCoroutine(
    context: Context?,
    activity: KlineActivity,
    requestBody: e_2
): HttpResult<ExchangeBean> {
    var httpResult: HttpResult< ExchangeBean>
    // Any throwable from the call becomes an HttpResult, so the caller always gets a result.
    try {
        val api = ApiClient.getApi(activity)
        httpResult = api.fetchExchange(requestBody)
    } catch (e: Throwable) {
        httpResult = ErrorMapper.fromThrowable(context, e)
        LogUtils.errorWithTag("ApiCaller", e.message)
    }


    // Zero means success; other codes are handled below, and the result is returned unchanged.
    if(httpResult.errorCode != 0){
        when(httpResult.errorCode){
            504 ->{//没有网络
                LogUtils.info("断网中，没有网络缓存")
            }

            4000 ->{//根据networkStatus决定是否提示
                // A missing "networkStatus" key defaults to 1, so this toast shows unless the flag
                // is changed.
                val performError = Hawk.get("networkStatus", 1)
                if(performError != null && performError == 1) {
                    // Toasts and activity starts run on Main because this function may be on
                    // another dispatcher.
                    withContext(Dispatchers.Main) {
                        ToastUtils.show(httpResult.message)
                    }
                }
            }

            500 -> {//服务器报错
                withContext(Dispatchers.Main) {
                    ToastUtils.show("server error")
                }
            }

            -1 -> {//重新登录
                withContext(Dispatchers.Main) {
                    // Only an empty, non-null cached-login list sends a logged-in user to
                    // LoginActivity2.
                    val cl = if (LoginState.isLoggedIn()) {
                        val loginAccounts = LoginCacheStore.getCachedLogins()
                        if (loginAccounts != null && loginAccounts.size == 0) {
                            LoginActivity2::class.java
                        } else {
                            LoginActivity::class.java
                        }
                    } else {
                        LoginActivity2::class.java
                    }
                    // With a null context no login screen opens.
                    context?.startActivity(Intent(context, cl))

                }
            }

            400 -> {//参数错误
                withContext(Dispatchers.Main) {
                    ToastUtils.show("param error")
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
                        ToastUtils.show(httpResult.message)
                    }
                }
            }
        }
    }

    return httpResult
}
