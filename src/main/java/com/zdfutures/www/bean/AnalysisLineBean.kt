package com.zdfutures.www.bean

/** The lines drawn on one instrument and period (`ids` joins their ids), shown as one selectable row. */
data class AnalysisLineBean(
    val ids: String,
    val instrument: String,
    val name: String,
    /** The type of `CustomLineEntity.period`. */
    val period: Any?,
    val tag: String
) {
    var isSelect: Boolean = false
}
