package com.zdfutures.www.app

import com.zdfutures.www.bean.Trade3003Bean
import java.util.concurrent.CopyOnWriteArrayList

/** Condition orders (push 3003), one live list; [OrderStore] saves it. */
object PositionCache {
    private var list: CopyOnWriteArrayList<Trade3003Bean>? = null

    /** The live list: removing from it removes from the cache. */
    fun getList(): MutableList<Trade3003Bean> =
        list ?: CopyOnWriteArrayList(OrderStore.loadConditionOrders()).also { list = it }

    /** Adds the order, or replaces the one with the same orderId. */
    fun put(userId: String, bean: Trade3003Bean) {
        val orders = getList()
        val index = orders.indexOfFirst { it.orderId == bean.orderId }
        if (index >= 0) orders[index] = bean else orders.add(bean)
    }

    fun clear() {
        getList().clear()
    }

    internal fun unload() {
        list = null
    }
}
