package com.github.brivelio.entities

/** A line drawn on the chart of `instrument` at `period`, stored in AppStorage "kline"; `state` false = deleted. */
data class CustomLineEntity(
    val id: String = "",
    val instrument: String = "",
    val period: String = "",
    val name: String = "",
    val tag: String = "",
    val state: Boolean = true
)
