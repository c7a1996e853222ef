package com.zdfutures.www.bean

/** One contract quote: code, last price, change rate (%), price decimals, ask 1 and bid 1. */
data class QuoteBean(
    val cd: String? = null,
    val lp: Double = 0.0,
    val crt: Double = 0.0,
    val py: Int = 2,
    val ap1: Double = 0.0,
    val bp1: Double = 0.0
)

/** A quote push of the quote socket. */
data class MarketWsDataBean(val data: QuoteBean? = null)
