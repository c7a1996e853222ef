/*
 * Binds each AnalysisLineBean into an item_analysis_line row with its name, instrument, period and
 * tag text plus a checkbox image. The full bind and the payload bind both end in bindSelect. A
 * refresh that carries any payload therefore redraws only the checkbox from isSelect and leaves
 * the text untouched.
 */
package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.AnalysisLineBean

/** Groups of lines drawn on the chart, with a select box (R.id.d3). */
class AnalysisLineAdapter(data: ArrayList<AnalysisLineBean>) : BaseQuickAdapter<AnalysisLineBean, BaseViewHolder>(R.layout.item_analysis_line, data) {
    override fun convert(holder: BaseViewHolder, item: AnalysisLineBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_instrument, item.instrument)
        // A null period shows as empty text rather than "null".
        holder.setText(R.id.tv_period, item.period?.toString() ?: "")
        holder.setText(R.id.tv_tags, item.tag)
        bindSelect(holder, item)
    }

    /** The payload R.id.d3 rebinds only the select box. */
    override fun convert(holder: BaseViewHolder, item: AnalysisLineBean, payloads: List<Any>) {
        bindSelect(holder, item)
    }

    private fun bindSelect(holder: BaseViewHolder, item: AnalysisLineBean) {
        // checkbox() in LogInfoAdapter.kt turns isSelect into the platform's on or off checkbox
        // drawable.
        holder.setImageResource(R.id.d3, checkbox(item.isSelect))
    }
}
