/*
 * Keeps push-3001 records per user ID in memory, loaded from AlertStore on first access. Unlike
 * SpHelper2, put only appends, so repeated records all stay. Every member locks this object.
 */
package com.zdfutures.www.app

import com.zdfutures.www.bean.Trade3001Bean

/** Records of push 3001 (probably fills) per user. [AlertStore] saves them. */
object SpHelper3 {
    private var records: MutableMap<String, MutableList<Trade3001Bean>>? = null

    @Synchronized
    internal fun records(): MutableMap<String, MutableList<Trade3001Bean>> =
        records ?: AlertStore.load3001().also { records = it }

    @Synchronized
    fun put(userId: String, bean: Trade3001Bean) {
        records().getOrPut(userId) { ArrayList() }.add(bean)
    }

    @Synchronized
    fun clear() {
        records().clear()
    }
}
