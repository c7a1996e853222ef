package com.zdfutures.www.bean

/** One trading day of a product's calendar (`Map<String, List<TradeCalendarBean>>`, keyed by product). */
data class TradeCalendarBean(
    val date: String? = null,
    val open: Boolean = true
)
