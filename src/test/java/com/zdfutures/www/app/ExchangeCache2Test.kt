/*
 * Drives ExchangeCache2.mergeContracts and checks everything it derives from one flat contract
 * list: the merged list, the main-contract list, per-product and per-exchange maps, and the
 * entries that ExchangeCache.getExchangeBean finds by contract code plus isMainConnection.
 */
package com.zdfutures.www.app

import com.zdfutures.www.bean.ExchangeBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class ExchangeCache2Test {
    private fun bean(code: String, product: String, isMain: Int, exchange: String = "SHFE") = ExchangeBean().apply {
        contractCode = code
        productCode = product
        this.isMain = isMain
        exchangeId = exchange
    }

    @Before
    fun setUp() {
        // The state lives on ExchangeCache2 itself rather than on an instance, so it is cleared
        // and given a single SHFE exchange before each test; without this, contracts from the
        // other test would stay in the maps.
        ExchangeCache2.clear()
        ExchangeCache2.setExchangeList(listOf(ExchangeBean().apply { exchangeCode = "SHFE"; exchangeId = "SHFE" }))
    }

    @Test
    fun mergeInsertsAMainContinuousCopyBeforeEachProduct() {
        val merged = ExchangeCache2.mergeContracts(
            listOf(bean("rb2410", "rb", 0), bean("rb2501", "rb", 1), bean("cu2410", "cu", 1), bean("al2410", "al", 0))
        )

        // Each product's main contract (isMain 1) is copied with isMainConnection 1 and placed
        // before that product's entries. rb2501 is main, so "rb25011" leads, followed by rb2410
        // and rb2501 as plain entries; al has no main contract and gets no copy.
        assertEquals(
            listOf("rb25011", "rb24100", "rb25010", "cu24101", "cu24100", "al24100"),
            merged.map { it.contractCode + it.isMainConnection }
        )
        assertEquals(listOf("rb2501", "cu2410"), ExchangeCache2.getMainList().map { it.contractCode })
        assertTrue(ExchangeCache2.getMainList().all { it.isMainConnection == 0 })
        assertSame(merged[0], ExchangeCache.getExchangeBean("rb25011"))
        assertNotSame(ExchangeCache.getExchangeBean("rb25011"), ExchangeCache.getExchangeBean("rb25010"))
        assertEquals(3, ExchangeCache2.getProductMap()!!["rb"]!!.size)
        assertEquals(merged, ExchangeCache2.getExchangeContractMap()!!["SHFE"])
        assertSame(merged, ExchangeCache2.getContracts())
    }

    @Test
    fun reloadKeepsFavouritesAndAddsNoSecondCopy() {
        val first = ExchangeCache2.mergeContracts(listOf(bean("rb2410", "rb", 0), bean("rb2501", "rb", 1)))
        ExchangeCache2.setOptionalContracts(listOf(first[1]))

        // Reloading copies that already include the main entry must not add a second one (3
        // entries, not 4). Favourites are matched by code plus isMainConnection: first[1] is
        // rb2410 with 0, so only "rb24100" stays marked isOption.
        val reloaded = ExchangeCache2.mergeContracts(first.map { it.copy(it.isMainConnection) })

        assertEquals(3, reloaded.size)
        assertTrue(ExchangeCache.getExchangeBean("rb24100")!!.isOption)
        assertFalse(ExchangeCache.getExchangeBean("rb25010")!!.isOption)
    }
}
