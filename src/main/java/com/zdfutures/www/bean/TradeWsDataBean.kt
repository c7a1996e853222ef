package com.zdfutures.www.bean

/** A whole trade-socket frame `{code, errorCode, message, serialNum, data}`. */
class TradeWsDataBean<T>(
    val code: String? = null,
    val errorCode: Int = 0,
    val message: String? = null,
    val serialNum: String? = null,
    val data: T
)

/** Account funds (push 2001); `bLast` ends a snapshot. */
data class Trade2001Bean(val bLast: Boolean = false)

/** New-message notice (push 4000). */
class MessageWsBean {
    /** `bLast` must be explicitly false for a notice; null is ignored. */
    data class DataBean(val bLast: Boolean? = null)
}

/** Stop-profit/stop-loss order leg (push 3004); two legs share one orderId; a trigger price of 0.0 is an unset leg. */
data class Trade3004Bean(
    val bLast: Boolean = false,
    val userId: String = "",
    val orderId: String? = null,
    val state: Int = 0,
    val triggerLossPrice: Double = 0.0,
    val triggerProfitPrice: Double = 0.0
)
