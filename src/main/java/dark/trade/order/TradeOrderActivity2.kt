package dark.trade.order

import android.content.Context
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.PositionCache
import com.zdfutures.www.app.ProductIndexStore
import com.zdfutures.www.app.TradeLogStore
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.Trade3003Bean
import com.zdfutures.www.bean.TradeLogBean
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.TimeUtils
import http.ErrorMapper
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes a local trade log entry, then modifies the order when orderId is non-blank or places a
 * new one otherwise. Failures come back as a mapped HttpResult rather than a thrown exception, and
 * UI feedback runs on the main thread.
 */
private suspend fun TradeOrderActivity2.submitOrder(
    context: Context,
    orderId: String
): HttpResult<Trade3003Bean> {

    // Any Throwable, including NumberFormatException from BigDecimal parsing non-numeric price
    // input, is turned into an HttpResult by ErrorMapper, so callers always get a result.
    val result: HttpResult<Trade3003Bean> =
        try {
            val paramMap: MutableMap<String, Any> = hashMapOf()
            val logBean = TradeLogBean.LogBean(6).apply {
                productType = "ML_COMMODITY_TYPE_FUTURES"
                account = LoginCacheStore.account()
                when (orderMode) {
                    0 -> tradePrice = conditionPopWindow.views.priceInput.text.toString() // 市价
                    1 -> tradePrice = conditionPopWindow.views.priceInput.text.toString() // 限价
                    2 -> {
                        // 超价
                        val exchangeBean = ExchangeCache.get(this@submitOrder.contractCode + "0")
                        val productCode = exchangeBean?.productCode ?: ""
                        val productIndexBean = ProductIndexStore.get(productCode)
                        if (conditionPopWindow.direction == 1) {
                            val bean = ExchangeCache.get(this@submitOrder.contractCode + "0")
                            bean?.let {
                                // Example: a buy at 100.0 with tickSize 0.5 and overPrice 3 gives
                                // 100.0 + 0.5 × 3 = 101.5. A sell with the same inputs gives 98.5.
                                // If no exchange entry exists, tradePrice is left unset.
                                tradePrice = (BigDecimal(conditionPopWindow.views.priceInput.text.toString()).add(
                                    BigDecimal(it.tickSize)
                                        .multiply(BigDecimal.valueOf(productIndexBean.overPrice.toLong()))
                                ))
                                    .toDouble().toString()
                            }
                        } else {
                            val bean = ExchangeCache.get(this@submitOrder.contractCode + "0")
                            bean?.let {
                                tradePrice = (BigDecimal(conditionPopWindow.views.priceInput.text.toString()).subtract(
                                    BigDecimal(it.tickSize)
                                        .multiply(BigDecimal.valueOf(productIndexBean.overPrice.toLong()))
                                ))
                                    .toDouble().toString()
                            }
                        }
                    }
                }
                priceType = getString(R.string.x6)
                triggerPrice = conditionPopWindow.views.priceInput.text.toString()
                direction = getString(if (conditionPopWindow.direction == 1) R.string.Z3 else R.string.I3)
                contractCode = this@submitOrder.contractCode
                volume = conditionPopWindow.views.volumeInput.text.toString()
                conditionType = getString(if (conditionPopWindow.timeCondition == 0) R.string.d1 else R.string.K9)
                stopProfit = conditionPopWindow.views.stopProfitInput.text.toString()
                stopLoss = conditionPopWindow.views.stopLossInput.text.toString()
                time = TimeUtils.now()
                // A modify request is keyed by orderId, while a new order is keyed by contractId.
                // Exactly one of the two is sent.
                if (orderId.isNotBlank()) {
                    content = (getString(R.string.Q8) + ":")
                    paramMap["orderId"] = orderId
                } else {
                    content = (getString(R.string.D7)) + ":"
                    paramMap["contractId"] = this@submitOrder.contractCode
                }
            }
            // The log is saved before the request, so an entry exists even when the request later
            // fails.
            val tradeLogBean = TradeLogBean(TimeUtils.timestamp(), logBean)
            TradeLogStore.save(LoginCacheStore.account(), tradeLogBean)

            paramMap["dealControlCondition"] = 2 // 触发条件
            paramMap["dealLossPoint"] = 0 // 平仓亏损点数
            paramMap["dealLossTriggerPrice"] = conditionPopWindow.views.stopLossInput.text.toString() // 平仓亏损触发价格

            paramMap["dealOrderType"] = "M"
            paramMap["dealOrderVolume"] = conditionPopWindow.views.volumeInput.text.toString()
            paramMap["dealProfitPoint"] = 0 // 平仓盈利点数
            paramMap["dealProfitTriggerPrice"] = conditionPopWindow.views.stopProfitInput.text.toString() // 平仓盈利触发价格
            // A timeCondition of 0 maps to type 0, and any other value maps to 2. The same mapping
            // is used for timeConditionType below.
            paramMap["dealTimeConditionType"] = if (conditionPopWindow.timeCondition == 0) 0 else 2 // 有效时间条件类型
            paramMap["dealTriggerConditionType"] = conditionPopWindow.triggerConditionType // 触发条件


            paramMap["direction"] = if (conditionPopWindow.direction == 1) "B" else "S"
            when (orderMode) {
                // Market mode sends price 0 together with orderType "M" below. Every other mode
                // sends "L".
                0 -> paramMap["orderPrice"] = 0
                1 -> paramMap["orderPrice"] = conditionPopWindow.views.priceInput.text.toString() // 限价
                2 -> {
                    // 超价
                    // 买入: 价格 + tickSize * overPrice; 卖出: 价格 - tickSize * overPrice

                    val exchangeBean = ExchangeCache.get(contractCode + "0")
                    val productCode = exchangeBean?.productCode ?: ""
                    val productIndexBean = ProductIndexStore.get(productCode)
                    if (conditionPopWindow.direction == 1) {
                        // 委托买入
                        val bean = ExchangeCache.get(contractCode + "0")
                        bean?.let {
                            // The same offset price is sent here as a Double, while the log entry
                            // above stores it as a String. If no exchange entry exists, orderPrice
                            // is never put into the map.
                            paramMap["orderPrice"] = (BigDecimal(conditionPopWindow.views.priceInput.text.toString()).add(
                                BigDecimal(it.tickSize)
                                    .multiply(BigDecimal.valueOf(productIndexBean.overPrice.toLong()))
                            ))
                                .toDouble()

                        }
                    } else {
                        // 委托卖出
                        val bean = ExchangeCache.get(contractCode + "0")
                        bean?.let {

                            paramMap["orderPrice"] = (BigDecimal(conditionPopWindow.views.priceInput.text.toString()).subtract(
                                BigDecimal(it.tickSize)
                                    .multiply(BigDecimal.valueOf(productIndexBean.overPrice.toLong()))
                            ))
                                .toDouble()
                        }
                    }
                }
                else -> paramMap["orderPrice"] = conditionPopWindow.views.orderPriceInput.text.toString()
            }

            paramMap["orderType"] = if (orderMode == 0) "M" else "L"
            paramMap["timeConditionType"] = if (conditionPopWindow.timeCondition == 0) 0 else 2

            paramMap["triggerCondition"] = conditionPopWindow.triggerCondition // 触发条件
            paramMap["triggerConditionType"] = "N" // 触发条件类型
            paramMap["triggerPrice"] = conditionPopWindow.views.priceInput.text.toString() // 触发条件价格

            paramMap["volume"] = conditionPopWindow.views.volumeInput.text.toString() // 交易数量

            if (orderId.isNotBlank()) {
                ApiClient.getApiService(this).modifyOrder(paramMap)
            } else {
                ApiClient.getApiService(this).placeOrder(paramMap)
            }

        } catch (e: Throwable) {
            val mapper = ErrorMapper.mapper
            val checkError = mapper.map(context, e)
            LogUtils.logError("ApiCaller", e.message)
            checkError
        }
    // An errorCode of 0 means success. Only non-zero codes get feedback.
    if (result.errorCode != 0) {
        when (result.errorCode) {
            -1 -> {
                // Navigation and dialogs touch views, so they are switched to Main because this
                // function may run on another dispatcher.
                withContext(Dispatchers.Main) {
                    navigateAfterLogin(context)
                }
            }
            400 -> {
                withContext(Dispatchers.Main) {
                    showParamError()
                }
            }
            500 -> {
                withContext(Dispatchers.Main) {
                    showServerError()
                }
            }
            504 -> {
                LogUtils.logWarning("断网中，没有网络缓存")
            }
            4000 -> {
                // The 4000 message is shown only while the stored networkStatus is 1. It defaults
                // to 1 when nothing is stored.
                val networkStatus = Hawk.get("networkStatus", 1)
                if (networkStatus == 1) {
                    withContext(Dispatchers.Main) {
                        showResultMessage(result)
                    }
                }
            }
            4001 -> {
                LogUtils.logWarning("网络连接超时或者网络连接不可达")
            }
            4002 -> {
                LogUtils.logInfo("IO异常")
            }
            else -> {
                if (result.errorCode != 0) {
                    result.message?.let {
                        withContext(Dispatchers.Main) {
                            showStringMessage(it)
                        }
                    }
                }
            }
        }
    }
    return result
}

/**
 * Closes the progress dialog and all order popups after a submit. The list is refreshed only when
 * the result carries data.
 */
private fun TradeOrderActivity2.refreshOrders(result: HttpResult<Trade3003Bean>) {
    dismissProgressDialog()
    if (result.data != null) {
        // Only cached positions with state 0 are shown.
        val list = PositionCache.all().filter { it.state == 0 }
        adapter.q1(list)
    }
    if (keyboardPopWindow.isShowing) {
        keyboardPopWindow.dismiss()
    }
    // The contract code is cleared, so the next order must pick a contract again.
    contractCode = ""
    defaultPopWindow.dismiss()
    conditionPopWindow.dismiss()
}
