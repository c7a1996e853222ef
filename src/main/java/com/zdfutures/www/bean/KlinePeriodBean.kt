package com.zdfutures.www.bean

/**
 * A K-line period: `period` units of `type` (1 second, 2 minute, 3 hour, 4 day, 5 week, 6 month);
 * period 0 is the "add period" cell. `select` marks a row in the edit list, `show` a period shown on
 * the chart, `custom` one the user added.
 */
data class KlinePeriodBean(
    val period: Int,
    val type: Int,
    var select: Boolean,
    var custom: Boolean,
    var show: Boolean = false
)
