package com.zdfutures.www.app

import com.zdfutures.www.bean.ExchangeBean
import java.util.concurrent.ConcurrentHashMap

/** Contracts by `contractCode + isMainConnection` (e.g. "rb24100"); hands out the live objects. */
object ExchangeCache {
    private val beans = ConcurrentHashMap<String, ExchangeBean>()

    fun getExchangeBean(key: String): ExchangeBean? = beans[key]

    /** Stores the bean under the key; a null bean removes the key. */
    fun put(key: String, bean: ExchangeBean?) {
        if (bean == null) beans.remove(key) else beans[key] = bean
    }

    internal fun clear() {
        beans.clear()
    }
}
