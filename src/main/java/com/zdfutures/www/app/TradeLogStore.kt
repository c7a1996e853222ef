package com.zdfutures.www.app

import com.zdfutures.www.bean.TradeLogBean

/** The local trade and operation log per account key; [save] keeps it for the next start. */
object TradeLogStore {
    private const val KEY = "tradeLogs"
    private var logs: MutableMap<String, MutableList<TradeLogBean>>? = null

    @Synchronized
    private fun logs(): MutableMap<String, MutableList<TradeLogBean>> =
        logs ?: (HawkJson.get<HashMap<String, MutableList<TradeLogBean>>>(KEY) ?: HashMap()).also { logs = it }

    @Synchronized
    fun addLog(accountKey: String, log: TradeLogBean) {
        logs().getOrPut(accountKey) { ArrayList() }.add(log)
    }

    @Synchronized
    fun save() {
        HawkJson.put(KEY, logs())
    }

    internal fun unload() {
        logs = null
    }
}
