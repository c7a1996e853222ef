/*
 * Keeps the latest quote bean per contract code in a concurrent map, loaded lazily from Hawk.
 * putMarketData changes only memory, so a quote survives a restart only after save. After unload,
 * the next access reloads the map that was last saved.
 */
package com.zdfutures.www.app

import com.zdfutures.www.bean.MarketWsDataBean
import java.util.concurrent.ConcurrentHashMap

/** The last quote of each contract code; [save] keeps them for the next start. */
object MarketDataCache {
    private const val KEY = "marketData"
    private var quotes: ConcurrentHashMap<String, MarketWsDataBean>? = null

    private fun quotes(): ConcurrentHashMap<String, MarketWsDataBean> =
        quotes ?: ConcurrentHashMap(HawkJson.get<Map<String, MarketWsDataBean>>(KEY).orEmpty()).also { quotes = it }

    fun getMarketData(code: String): MarketWsDataBean? = quotes()[code]

    fun putMarketData(code: String, bean: MarketWsDataBean) {
        quotes()[code] = bean
    }

    fun save() {
        HawkJson.put(KEY, quotes())
    }

    internal fun unload() {
        quotes = null
    }
}
