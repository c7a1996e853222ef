/*
 * Keeps only the most recent funds push. Each put replaces the previous one, and get returns null
 * until the first put.
 */
package com.zdfutures.www.app

import com.zdfutures.www.bean.Trade2001Bean
import com.zdfutures.www.bean.TradeWsDataBean

/** The last account-funds push (2001). */
object AccountCache {
    /**
     * Volatile, so a push stored on one thread is seen by readers on other threads.
     */
    @Volatile
    private var last: TradeWsDataBean<Trade2001Bean>? = null

    fun put(bean: TradeWsDataBean<Trade2001Bean>) {
        last = bean
    }

    fun get(): TradeWsDataBean<Trade2001Bean>? = last
}
