package com.zdfutures.www.fragment

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zdfutures.www.R
import com.zdfutures.www.adapter.QuoteAdapter
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.MarketWsDataBean
import com.zdfutures.www.bean.QuoteBean
import com.zdfutures.www.event.MarketWsEvent
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** MainActivity's quote pages: each tab lists its contracts, and a quote push fills in its rows. */
@RunWith(RobolectricTestRunner::class)
class QuotePageFragmentTest {

    private fun contract(code: String, product: String, exchange: String, isMain: Int) = ExchangeBean().apply {
        contractCode = code; contractName = code; productCode = product; exchangeId = exchange; exchangeCode = exchange; this.isMain = isMain
    }

    private fun exchange(code: String, name: String) = ExchangeBean().apply { exchangeCode = code; exchangeId = code; exchangeName = name }

    @After
    fun tearDown() = ExchangeCache2.clear()

    private fun page(tab: String): RecyclerView {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, QuotePageFragment.newInstance(tab)).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
    }

    private fun RecyclerView.codes() = (adapter as QuoteAdapter).data.map { it.contractCode + it.isMainConnection }

    @Test
    fun tabsListTheirContractsAndQuotesFillTheRows() {
        ExchangeCache2.setExchangeList(listOf(exchange("SHFE", "Shanghai"), exchange("DCE", "Dalian")))
        ExchangeCache2.mergeContracts(listOf(
            contract("rb2705", "rb", "SHFE", 1), contract("rb2710", "rb", "SHFE", 0), contract("m2709", "m", "DCE", 1)))
        ExchangeCache2.setOptionalContracts(listOf(contract("m2709", "m", "DCE", 1)))

        assertEquals(listOf("rb27051", "rb27050", "rb27100"), page("Shanghai").codes())
        assertEquals(listOf("rb27051", "m27091"), page("Ba").codes())
        assertEquals(listOf("rb27050", "m27090"), page("Ca").codes())
        assertEquals(listOf("m27090"), page("eb").codes())

        val rows = page("Dalian")
        val row = rows.getChildAt(0)
        assertEquals("--", row.findViewById<TextView>(R.id.tv_price).text.toString())
        EventBus.getDefault().post(MarketWsEvent(MarketWsDataBean(QuoteBean("m2709", 3521.5, -0.42, 1))))
        shadowOf(Looper.getMainLooper()).idle()
        val updated = rows.getChildAt(0)
        assertEquals("3521.5", updated.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals("-0.42%", updated.findViewById<TextView>(R.id.tv_change).text.toString())
    }
}
