package com.zdfutures.www.app

import com.zdfutures.www.bean.Trade3000Bean

/** Order-status records (push 3000) per user; a record replaces the one with its delegateId. [AlertStore] saves them. */
object SpHelper2 {
    private var records: MutableMap<String, MutableList<Trade3000Bean>>? = null

    @Synchronized
    internal fun records(): MutableMap<String, MutableList<Trade3000Bean>> =
        records ?: AlertStore.loadOrderStatus().also { records = it }

    @Synchronized
    fun put(userId: String, bean: Trade3000Bean) {
        val list = records().getOrPut(userId) { ArrayList() }
        val index = list.indexOfFirst { it.delegateId == bean.delegateId }
        if (index >= 0) list[index] = bean else list.add(bean)
    }

    @Synchronized
    fun clear() {
        records().clear()
    }
}
