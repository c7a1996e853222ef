package com.zdfutures.www.app

/**
 * Chart-pane options. Option 1 is the number of sub-chart panes (0..3); option 2 is an index into
 * [getItems], the panes that can be chosen. Changes are kept in memory until [save].
 */
object IndexSettings {
    private const val KEY = "indexSettings"

    private var loaded: MutableMap<Int, Int>? = null
    private val options: MutableMap<Int, Int>
        get() = loaded ?: (HawkJson.get<MutableMap<Int, Int>>(KEY) ?: HashMap()).also { loaded = it }

    /** Drops the in-memory copy; the next read loads what was saved (as after a restart). */
    internal fun unload() {
        loaded = null
    }

    fun getOption(slot: Int): Int = options[slot] ?: 0

    fun setOption(slot: Int, value: Int) {
        options[slot] = value
    }

    fun save() {
        HawkJson.put(KEY, options)
    }

    /** The panes 1..option 1. */
    fun getItems(): List<Int> = (1..getOption(1)).toList()

    fun isEnabled(): Boolean = getItems().isNotEmpty()

    /** Option 2 when it points into [getItems], else 0. */
    fun getSelectedIndex(): Int = getOption(2).takeIf { it in getItems().indices } ?: 0

    /** The fewest sub-chart indicators that must stay selected: one per pane. */
    fun getLimit(): Int = getOption(1)
}
