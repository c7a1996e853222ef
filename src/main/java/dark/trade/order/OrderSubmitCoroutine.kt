/*
 * Builds a stop-order modification request from a close-order dialog and the chosen trade, sends
 * it through the API service, and turns any non-zero error code into user feedback. submit() reads
 * the dialog's fields and the cached orders, then picks the trigger prices from the close mode and
 * from whether the selected order belongs to a group of two. Throwables raised while building or
 * sending become HttpResult values, so both paths reach one error-code switch. Most feedback runs
 * on the main dispatcher, and the result goes back to the caller whether it succeeded or failed.
 */
package dark.trade.order

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.OrderCache
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.Trade3004Bean
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper
import http.HttpErrorHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the dialog and trade for one submission; every request value is read from them when
 * submit() runs.
 */
internal class OrderSubmitCoroutine(
    private val context: Context,
    private val trade: Trade3004Bean,
    private val dialog: CloseOrderDialog,
) {
    /**
     * Never throws, except for cancellation; callers should check errorCode on the returned
     * result, where 0 means success.
     */
    suspend fun submit(): HttpResult<Any> {
        // Any Throwable but cancellation from building or sending the request becomes a mapped
        // HttpResult, so those failures go through the error-code handling below.
        val result = try {
            val params = JSONObject()
            params.put("orderId", trade.orderId)
            params.put("latestPrice", dialog.latestPrice())
            params.put("timeConditionType", dialog.timeConditionType().toString())
            // Volume is sent as the raw field text, with no parsing or range check here.
            params.put("volume", dialog.binding.quantityText.text.toString())

            // Only cached orders whose state is 0 are searched for the selected order's group.
            val orders = OrderCache.getList().filter { it.state == 0 }
            // Take the first two orders of the group that belongs to the selected order
            val legs = dialog.pendingGroups(orders)
                .groupBy { it.orderId }
                .values
                .firstOrNull { it.size >= 2 && it[0].orderId == dialog.selectedOrder()?.orderId }
                ?.take(2) ?: emptyList()
            // With a group of two, the side not being edited keeps its existing price. That is
            // legs[1]'s value, or legs[0]'s when legs[1] holds 0.0. E.g. legs[1].triggerLossPrice
            // 0.0 and legs[0] 95.5 sends 95.5.
            if (legs.size >= 2) {
                // Close mode 0 sends the dialog's trigger text as the profit price; any other mode
                // sends it as the loss price and also sets floatLoss.
                if (dialog.closeMode() == 0) {
                    params.put("triggerProfitPrice", dialog.binding.triggerText.text.toString())
                    params.put("triggerLossPrice", (if (legs[1].triggerLossPrice == 0.0) legs[0] else legs[1]).triggerLossPrice)
                } else {
                    params.put("triggerProfitPrice", (if (legs[1].triggerProfitPrice == 0.0) legs[0] else legs[1]).triggerProfitPrice)
                    params.put("triggerLossPrice", dialog.binding.triggerText.text.toString())
                    if (dialog.floatLossEnabled()) {
                        params.put("floatLoss", dialog.binding.priceText.text.toString())
                    } else {
                        params.put("floatLoss", 0)
                    }
                }
            } else if (dialog.closeMode() == 0) {
                params.put("triggerProfitPrice", dialog.binding.triggerText.text.toString())
                params.put("triggerLossPrice", 0)
            } else {
                params.put("triggerProfitPrice", 0)
                params.put("triggerLossPrice", dialog.binding.triggerText.text.toString())
                if (dialog.floatLossEnabled()) {
                    params.put("floatLoss", dialog.binding.priceText.text.toString())
                } else {
                    params.put("floatLoss", 0)
                }
            }
            ApiClient.getApiService(dialog).modifyStopOrder(params)
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine still stops, instead of being reported as
            // a failed request.
            if (e is CancellationException) throw e
            ErrorMapper.fromThrowable(context, e).also { LogUtils.error("ApiCaller", e.message) }
        }

        // 请求成功
        if (result.errorCode == 0) {
            return result
        }
        // Each code gets at most one feedback action; codes with no branch fall to the message
        // branch.
        when (result.errorCode) {
            400 -> {
                withContext(Dispatchers.Main) {
                    showBadRequest()
                }
            }
            500 -> {
                withContext(Dispatchers.Main) {
                    showServerError()
                }
            }
            // These three toasts are shown from the current dispatcher, without switching to Main.
            504 -> LogUtils.showToast("断网中，没有网络缓存") // 无网络&无缓存
            4001 -> LogUtils.showToast("网络连接超时或者网络连接不可达")
            4002 -> LogUtils.showErrorToast("IO异常")
            4000 -> {
                // The message is shown only when the stored "networkStatus" is 1; a missing entry
                // counts as 1.
                if ((Hawk.get<Int>("networkStatus", 1)) == 1) {
                    withContext(Dispatchers.Main) {
                        showResultToast(result)
                    }
                }
            }
            -1 -> {
                withContext(Dispatchers.Main) {
                    showLoginExpired(context)
                }
            }
            else -> result.message?.let {
                withContext(Dispatchers.Main) {
                    showErrorMessage(it)
                }
            } // 错误
        }

        // 失败结果
        return result
    }

    /**
     * Uses its context parameter, which submit() passes from the constructor.
     */
    private suspend fun showLoginExpired(context: Context) {
        HttpErrorHandler.openLogin(context)
    }

    private suspend fun showBadRequest() {
        ToastUtils.showToast("param error")
    }

    private suspend fun showServerError() {
        ToastUtils.showToast("server error")
    }

    private suspend fun showResultToast(result: HttpResult<Any>) {
        ToastUtils.showToast(result.message)
    }

    private suspend fun showErrorMessage(message: String) {
        ToastUtils.showToast(message)
    }
}
