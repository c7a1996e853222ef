/*
 * Persists both order caches as Gson text under two keys. Both caches load from here lazily on
 * first access, so save writes their live lists, and a missing key loads as an empty list.
 */
package com.zdfutures.www.app

import com.zdfutures.www.bean.Trade3003Bean
import com.zdfutures.www.bean.Trade3004Bean

/** Saves the condition orders ([PositionCache]) and stop-order legs ([OrderCache]) across restarts. */
object OrderStore {
    private const val KEY_CONDITION_ORDERS = "conditionOrders"
    private const val KEY_STOP_ORDERS = "stopOrders"

    fun save() {
        HawkJson.put(KEY_CONDITION_ORDERS, PositionCache.getList())
        HawkJson.put(KEY_STOP_ORDERS, OrderCache.getList())
    }

    internal fun loadConditionOrders(): List<Trade3003Bean> = HawkJson.get<List<Trade3003Bean>>(KEY_CONDITION_ORDERS).orEmpty()

    internal fun loadStopOrders(): List<Trade3004Bean> = HawkJson.get<List<Trade3004Bean>>(KEY_STOP_ORDERS).orEmpty()
}
