package com.zdfutures.www.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zdfutures.www.R
import com.zdfutures.www.adapter.QuoteAdapter
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.event.MarketWsEvent
import com.zdfutures.www.webSocket.SpotSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One quote page of MainActivity: the contracts of its tab with their last price and change. The
 * list is read again each time the page comes to the front; its contracts' quotes are subscribed
 * ("7") while it shows and unsubscribed ("8") when it leaves.
 */
class QuotePageFragment : RefreshableFragment() {
    private val adapter = QuoteAdapter()
    private var codes: List<String> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@QuotePageFragment.adapter
        }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        load()
    }

    override fun onPause() {
        codes.forEach { SpotSocket.getInstance().wsLoadContactQuote("8", it) }
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override suspend fun refresh() = withContext(Dispatchers.Main) { if (isResumed) load() }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuote(event: MarketWsEvent) {
        event.webSocketBean?.data?.let { adapter.updateQuote(it) }
    }

    private fun load() {
        val list = contracts(requireArguments().getString(TAB).orEmpty())
        adapter.setList(list)
        codes.forEach { SpotSocket.getInstance().wsLoadContactQuote("8", it) }
        codes = list.mapNotNull { it.contractCode }.distinct()
        codes.forEach { SpotSocket.getInstance().wsLoadContactQuote("7", it) }
    }

    /** The tab's contracts as MainActivity names its tabs: favourites, extra tab, main-continuous, or an exchange's name. */
    private fun contracts(tab: String): List<ExchangeBean> = when (tab) {
        getString(R.string.eb) -> ExchangeCache2.getOptionalContracts()
        getString(R.string.Ca) -> ExchangeCache2.getMainList()
        getString(R.string.Ba) -> ExchangeCache2.getContracts()?.filter { it.isMainConnection == 1 }
        else -> ExchangeCache2.getExchangeList()?.firstOrNull { it.exchangeName == tab }
            ?.let { ExchangeCache2.getExchangeContractMap()?.get(it.exchangeCode) }
    }.orEmpty()

    companion object {
        private const val TAB = "tab"

        fun newInstance(tab: String) = QuotePageFragment().apply { arguments = Bundle().apply { putString(TAB, tab) } }
    }
}
