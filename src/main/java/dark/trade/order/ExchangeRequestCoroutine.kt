package dark.trade.order

import android.content.Context
import com.alibaba.fastjson.e_2
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import http.ErrorMapper

/**
 * 发起请求，按错误码在主线程提示或跳转登录，并返回请求结果
 */
internal suspend fun KlineActivity.exchangeRequestCoroutine(
    context: Context?,
    params: e_2
): HttpResult<ExchangeBean> {
    lateinit var exchangeBean: HttpResult<ExchangeBean>
    // Any thrown error is mapped into a result, so the code checks below always have one to read.
    try {
        exchangeBean = ApiClient.service(this@exchangeRequestCoroutine).request(params)
    } catch (throwable: Throwable) {
        exchangeBean = ErrorMapper.mapper.map(context, throwable)
        LogUtils.error("ApiCaller", throwable.message)
    }

    when (exchangeBean.errorCode) {
        0 -> {}
        4000 -> {
            // A missing networkStatus counts as 1, so this toast shows by default.
            if (Hawk.get("networkStatus", 1) == 1) {
                resultMessageCoroutine(exchangeBean)
            }
        }
        4001 -> LogUtils.info("网络连接超时或者网络连接不可达")
        4002 -> LogUtils.warn("IO异常")
        400 -> paramErrorCoroutine()
        -1 -> loginRedirectCoroutine(context)
        504 -> LogUtils.info("断网中，没有网络缓存")
        500 -> serverErrorCoroutine()
        else -> {
            // Unlisted codes toast the server message, or nothing when it is null.
            if (exchangeBean.errorCode != 0) {
                exchangeBean.message?.let {
                    toastMessageCoroutine(it)
                }
            }
        }
    }
    return exchangeBean
}
