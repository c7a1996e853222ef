package com.zdfutures.www.bean

/**
 * One indicator parameter: its `defaultValue` is used while `changeValue` is "", and a changed
 * value must lie in [minValue, maxValue] (a maxValue of 0 has no upper bound).
 */
data class IndexParameterBean(
    val name: String,
    val defaultValue: String,
    val minValue: Int,
    val maxValue: Int,
    var changeValue: String = "",
    var select: Boolean = false
)
