package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.QuoteBean
import com.zdfutures.www.utils.ToastUtils

/** Rows of a quote page: contract name, last price and change rate, "--" until the first quote arrives. */
class QuoteAdapter : BaseQuickAdapter<ExchangeBean, BaseViewHolder>(R.layout.item_quote) {
    private val quotes = HashMap<String, QuoteBean>()

    /** Keeps the quote and redraws the rows of its contract. */
    fun updateQuote(quote: QuoteBean) {
        val code = quote.cd ?: return
        quotes[code] = quote
        data.forEachIndexed { i, bean -> if (bean.contractCode == code) notifyItemChanged(i) }
    }

    override fun convert(holder: BaseViewHolder, item: ExchangeBean) {
        val quote = quotes[item.contractCode]
        holder.setText(R.id.tv_name, item.contractName ?: item.contractCode)
            .setText(R.id.tv_price, quote?.let { ToastUtils.formatDecimal(it.lp, it.py) } ?: "--")
            .setText(R.id.tv_change, quote?.let { ToastUtils.formatDecimal(it.crt, 2) + "%" } ?: "--")
    }
}
