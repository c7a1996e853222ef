/*
 * Builds a parameter map for a conditional order from the activity's condition pop-up, then sends
 * it as a modify request when an order id is given and as a new order otherwise. Any exception
 * thrown while building or sending is turned into an HttpResult by ErrorMapper, so a result always
 * comes back. Non-zero error codes then trigger side effects before the same result is returned:
 * opening a login screen, showing a toast on the main thread, or writing a log entry.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.ProductIndexStore
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.Trade3003Bean
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.math.BigDecimal

/**
 * Must be called from a coroutine. UI work is switched to Dispatchers.Main inside, so callers may
 * run it on a background dispatcher. A null context only skips the login redirect.
 */
internal suspend fun submitOrderRequest(context: Context?, orderId: String, activity: TradeOrderActivity): HttpResult<Trade3003Bean> {
    val result = runCatching {
        val params = HashMap<String, Any>()
        // A non-blank orderId identifies an existing order, so the contract id is sent only for a
        // new order.
        if (orderId.isNotBlank()) {
            params["orderId"] = orderId
        } else {
            params["contractId"] = activity.contractCode
        }
        params["dealControlCondition"] = 2
        params["dealLossPoint"] = 0
        params["dealLossTriggerPrice"] = activity.conditionPopWindow.getBinding().stopLossInput.text.toString()
        params["dealOrderType"] = "M"
        params["dealOrderVolume"] = activity.conditionPopWindow.getBinding().volumeInput.text.toString()
        params["dealProfitPoint"] = 0
        params["dealProfitTriggerPrice"] = activity.conditionPopWindow.getBinding().stopProfitInput.text.toString()
        // validityType 0 maps to 0 and every other value maps to 2. The same mapping is used for
        // timeConditionType further down.
        params["dealTimeConditionType"] = if (activity.conditionPopWindow.validityType==0) 0  else 2
        params["dealTriggerConditionType"] = activity.conditionPopWindow.triggerConditionType
        params["direction"] = if (activity.conditionPopWindow.direction == 1) "B" else "S"
        val tradeMode = activity.tradeMode
        // Modes 0 and 1 send the trigger price text as the order price. Mode 2 sends an offset
        // price. Any other mode uses the separate order price field.
        if (tradeMode == 0 || tradeMode == 1) {
            params["orderPrice"] = activity.conditionPopWindow.getBinding().triggerPriceInput.text.toString()
        } else if (tradeMode == 2) {
            // Trigger price shifted by the product's over-price ticks, up for buys and down for sells
            val productCode = ExchangeCache.getExchangeBean(activity.contractCode + "0")?.productCode ?: ""
            // When no exchange bean is cached under the contract key, productCode is empty and
            // neither branch below sets orderPrice.
            val productIndex = ProductIndexStore.getProductIndex(productCode)
            if (activity.conditionPopWindow.direction == 1) {
                val exchangeBean = ExchangeCache.getExchangeBean(activity.contractCode + "0")
                if (exchangeBean != null) {
                    // Example: a trigger of 100.0 with tickSize 0.5 and overPrice 3 gives 100.0 +
                    // 0.5 × 3 = 101.5, and the sell branch gives 98.5. Blank or non-numeric
                    // trigger text makes BigDecimal throw, and that exception ends up in the
                    // getOrElse branch.
                    val orderPrice = BigDecimal(activity.conditionPopWindow.getBinding().triggerPriceInput.text.toString()).add(BigDecimal(exchangeBean.tickSize).multiply(BigDecimal.valueOf(productIndex.overPrice.toLong())))
                    params["orderPrice"] = orderPrice.toDouble()
                }
            } else {
                val exchangeBean = ExchangeCache.getExchangeBean(activity.contractCode + "0")
                if (exchangeBean != null) {
                    val orderPrice = BigDecimal(activity.conditionPopWindow.getBinding().triggerPriceInput.text.toString()).subtract(BigDecimal(exchangeBean.tickSize).multiply(BigDecimal.valueOf(productIndex.overPrice.toLong())))
                    params["orderPrice"] = orderPrice.toDouble()
                }
            }
        } else {
            params["orderPrice"] = activity.conditionPopWindow.getBinding().orderPriceInput.text.toString()
        }
        // Only mode 0 sends "M"; every other mode sends "L".
        params["orderType"] = if (activity.tradeMode == 0) "M" else "L"
        params["timeConditionType"] = if (activity.conditionPopWindow.validityType==0) 0 else 2
        params["triggerCondition"] = activity.conditionPopWindow.triggerCondition
        params["triggerConditionType"] = "N"
        params["triggerPrice"] = activity.conditionPopWindow.getBinding().triggerPriceInput.text.toString()
        params["volume"] = activity.conditionPopWindow.getBinding().volumeInput.text.toString()
        // The same map goes to modifyOrder or placeOrder depending on orderId, and the response
        // becomes the value of runCatching.
        if (orderId.isNotBlank()) {
            ApiClient.getApiService(activity).modifyOrder(params)
        } else {
            ApiClient.getApiService(activity).placeOrder(params)
        }
    }.getOrElse { throwable ->
        val mapped = ErrorMapper.fromThrowable(context, throwable)
        LogUtils.error("ApiCaller", throwable.message)
        mapped
    }
    // A successful result returns at once and skips every side effect below.
    if (result.errorCode == 0) {
        return result
    }
    when (result.errorCode) {
        -1 -> {
            withContext(Dispatchers.Main) {
                // Because of the safe call, a null cache list does not equal 0, so LoginActivity
                // is also chosen when the list is null. LoginActivity2 is used only when caching
                // is off or the list is empty.
                val clazz = if (LoginState.isLoginCacheEnabled() && (LoginCacheStore.getLoginCacheList()?.size != 0)) {
                    LoginActivity::class.java
                } else {
                    LoginActivity2::class.java
                }
                if (context != null) {
                    context.startActivity(Intent(context, clazz))
                }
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
        // Codes 504, 4001 and 4002 only write a log entry and show no toast.
        504 -> {
            LogUtils.logWarning("断网中，没有网络缓存")
        }
        4001 -> {
            LogUtils.logWarning("网络连接超时或者网络连接不可达")
        }
        4002 -> {
            LogUtils.info("IO异常")
        }
        4000 -> {
            // The toast appears only while the stored networkStatus is 1, which is also the
            // default when the key is absent.
            val networkStatus = Hawk.get("networkStatus", 1)
            if (networkStatus == 1) {
               withContext(Dispatchers.Main){
                   ToastUtils.showToast(result.message)
               }
            }
        }
        else -> {
            if (result.errorCode != 0) {
                val msg = result.message
                // A null message shows no toast.
                if (msg != null) {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast(msg)
                    }
                }
            }
        }
    }
    // Handled errors still return the failed result, so the caller can inspect errorCode.
    return result
}
