/*
 * Fetches a captcha image code from the API and reacts to any non-zero error code before returning
 * the result. A thrown exception is turned into an HttpResult by ErrorMapper, so server replies
 * and transport failures go through the same error-code branch. Navigation and toasts run on the
 * main dispatcher, while codes that only log stay on the caller's dispatcher. The response is
 * returned unchanged whichever branch runs.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.CaptchaImageCodeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CaptchaFetcher(
    private val context: Context?,
    private val activity: LoginActivity2
) {
    suspend operator fun invoke(): HttpResult<CaptchaImageCodeBean> {
        // The try expression yields either the service reply or the mapped error, so both paths
        // reach the error-code check below.
        val response: HttpResult<CaptchaImageCodeBean> = try {
            ApiClient
                .getApiService(activity)
                .getCaptcha()
        } catch (t: Throwable) {
            val mapped = ErrorMapper.fromThrowable(context, t)
            LogUtils.error("ApiCaller", t.message)
            mapped
        }
        if (response.errorCode != 0) { // 失败回调
            // Code 0 skips all handling; for example, a 500 reply shows a toast and is still
            // returned to the caller.
            when (response.errorCode) {
                -1 -> {
                    // Activities are started on Main, using the same redirect choice as
                    // LoginCheckRedirect.
                    withContext(Dispatchers.Main) {
                        // Quick login on with a missing or non-empty login cache goes to LoginActivity
                        if (LoginState.isLoginCacheEnabled()) {
                            if (LoginCacheStore.getLoginCacheList()?.isEmpty() != true) {
                                context?.startActivity(Intent(context, LoginActivity::class.java))
                                // This leaves only the withContext block, so the method still goes
                                // on to return response.
                                return@withContext
                            }
                        }
                        // Also reached when quick login is off. A null context skips navigation.
                        context?.startActivity(Intent(context, LoginActivity2::class.java))
                    }
                }

                400 -> {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast("param error")
                    }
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
                    // When the stored networkStatus differs from its default of 1, the toast is
                    // skipped and the response is returned at once.
                    if (Hawk.get<Int>("networkStatus", 1) != 1) return response
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast(response.message)
                    }
                }

                4001 -> {//网络超时
                    LogUtils.logWarning("网络连接超时或者网络连接不可达")
                }

                4002 -> {
                    LogUtils.info("IO异常")
                }

                else -> {
                    // Unlisted codes show a toast only when the message is non-null.
                    response.message?.let {
                        withContext(Dispatchers.Main) {
                            ToastUtils.showToast(it)
                        }
                    }
                }
            }
        }
        return response


    }
}
