package com.zdfutures.www.app

import com.zdfutures.www.bean.Trade3004Bean
import java.util.concurrent.CopyOnWriteArrayList

/** Stop-profit/stop-loss order legs (push 3004); [OrderStore] saves them. */
object OrderCache {
    private var list: CopyOnWriteArrayList<Trade3004Bean>? = null

    fun getList(): List<Trade3004Bean> = legs()

    /** Adds the leg, or replaces the leg of the same order and side (take-profit or stop-loss). */
    fun put(userId: String, bean: Trade3004Bean) {
        val legs = legs()
        val index = legs.indexOfFirst {
            it.orderId == bean.orderId && (it.triggerProfitPrice != 0.0) == (bean.triggerProfitPrice != 0.0)
        }
        if (index >= 0) legs[index] = bean else legs.add(bean)
    }

    fun clear() {
        legs().clear()
    }

    private fun legs(): CopyOnWriteArrayList<Trade3004Bean> =
        list ?: CopyOnWriteArrayList(OrderStore.loadStopOrders()).also { list = it }

    internal fun unload() {
        list = null
    }
}
