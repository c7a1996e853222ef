package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.KlinePeriodBean

/** K-line periods to pick (select box iv_select) and reorder by dragging (iv_move). */
class KlinePeriodAdapter2(data: MutableList<KlinePeriodBean>?) :
    BaseQuickAdapter<KlinePeriodBean, BaseViewHolder>(R.layout.item_kline_period, data), DraggableModule {
    override fun convert(holder: BaseViewHolder, item: KlinePeriodBean) {
        holder.setText(R.id.tv_name, periodName(context, item))
        bindSelect(holder, item)
    }

    /** The payload R.id.iv_select rebinds only the select box. */
    override fun convert(holder: BaseViewHolder, item: KlinePeriodBean, payloads: List<Any>) {
        bindSelect(holder, item)
    }

    private fun bindSelect(holder: BaseViewHolder, item: KlinePeriodBean) {
        holder.setImageResource(R.id.iv_select, checkbox(item.select))
    }
}
