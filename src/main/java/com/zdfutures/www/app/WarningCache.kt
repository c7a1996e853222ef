package com.zdfutures.www.app

import com.zdfutures.www.bean.WarningBean

/**
 * Price warnings per account key, each account's in insertion order by warnId. Hands out the live
 * objects; [save] keeps them for the next start.
 */
object WarningCache {
    private const val KEY = "warnings"
    private var accounts: MutableMap<String, LinkedHashMap<String, WarningBean>>? = null

    @Synchronized
    private fun warnings(account: String): LinkedHashMap<String, WarningBean> {
        val all = accounts ?: (HawkJson.get<HashMap<String, LinkedHashMap<String, WarningBean>>>(KEY) ?: HashMap())
            .also { accounts = it }
        return all.getOrPut(account) { LinkedHashMap() }
    }

    fun getWarnings(accountKey: String): List<WarningBean> = ArrayList(warnings(accountKey).values)

    /** Adds or replaces a warning of the current account; a null bean is ignored. */
    fun saveWarning(warnId: String, bean: WarningBean?) {
        if (bean != null) warnings(LoginCacheStore.currentAccountKey())[warnId] = bean
    }

    /** Removes a warning of the current account. */
    fun acknowledge(warnId: String) {
        warnings(LoginCacheStore.currentAccountKey()).remove(warnId)
    }

    @Synchronized
    fun save() {
        accounts?.let { HawkJson.put(KEY, it) }
    }

    internal fun unload() {
        accounts = null
    }
}
