package com.zdfutures.www.bean

/** Fee and margin rates of one product. */
data class RateBean(
    val productCode: String? = null,
    val productName: String? = null,
    val openFee: String? = null,
    val closeFee: String? = null,
    val closeTodayFee: String? = null,
    val marginRate: String? = null
)
