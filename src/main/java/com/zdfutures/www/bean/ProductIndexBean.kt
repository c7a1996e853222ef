package com.zdfutures.www.bean

/** Order defaults of one product: over-price ticks, stop-profit and stop-loss ticks, default lots. */
data class ProductIndexBean(
    var overPrice: Int = 2,
    var stopProfit: Int = 1,
    var stopLoss: Int = 1,
    var lots: Int = 1
)
