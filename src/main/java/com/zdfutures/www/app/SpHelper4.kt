/*
 * Keeps push-3002 records per user ID in memory, loaded from AlertStore on first access. put only
 * appends, with no replacement by ID, so repeated records all stay. Every member locks this
 * object.
 */
package com.zdfutures.www.app

import com.zdfutures.www.bean.Trade3002Bean

/** Records of push 3002 (probably positions) per user. [AlertStore] saves them. */
object SpHelper4 {
    private var records: MutableMap<String, MutableList<Trade3002Bean>>? = null

    @Synchronized
    internal fun records(): MutableMap<String, MutableList<Trade3002Bean>> =
        records ?: AlertStore.load3002().also { records = it }

    @Synchronized
    fun put(userId: String, bean: Trade3002Bean) {
        records().getOrPut(userId) { ArrayList() }.add(bean)
    }

    @Synchronized
    fun clear() {
        records().clear()
    }
}
