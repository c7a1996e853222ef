/*
 * Persists the three push-record maps through HawkJson under fixed keys. save writes all three,
 * and each load function reads one back as a mutable map, or an empty map when nothing was stored.
 */
package com.zdfutures.www.app

import com.zdfutures.www.bean.Trade3000Bean
import com.zdfutures.www.bean.Trade3001Bean
import com.zdfutures.www.bean.Trade3002Bean

/** Saves the per-user trade-push records of [SpHelper2], [SpHelper3] and [SpHelper4] across restarts. */
object AlertStore {
    private const val KEY_3000 = "push3000"
    private const val KEY_3001 = "push3001"
    private const val KEY_3002 = "push3002"

    fun save() {
        // Each write holds that helper's own monitor, so records() is read while no other code
        // synchronized on the helper is changing it.
        synchronized(SpHelper2) { HawkJson.put(KEY_3000, SpHelper2.records()) }
        synchronized(SpHelper3) { HawkJson.put(KEY_3001, SpHelper3.records()) }
        synchronized(SpHelper4) { HawkJson.put(KEY_3002, SpHelper4.records()) }
    }

    /**
     * The stored JSON is read back as a HashMap of lists keyed by string. Each call returns a
     * fresh map that the caller can change freely.
     */
    internal fun loadOrderStatus(): MutableMap<String, MutableList<Trade3000Bean>> =
        HawkJson.get<HashMap<String, MutableList<Trade3000Bean>>>(KEY_3000) ?: HashMap()

    internal fun load3001(): MutableMap<String, MutableList<Trade3001Bean>> =
        HawkJson.get<HashMap<String, MutableList<Trade3001Bean>>>(KEY_3001) ?: HashMap()

    internal fun load3002(): MutableMap<String, MutableList<Trade3002Bean>> =
        HawkJson.get<HashMap<String, MutableList<Trade3002Bean>>>(KEY_3002) ?: HashMap()
}
