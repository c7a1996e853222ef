/*
 * Binds price warnings into item_warning rows. The condition text lists only the thresholds that
 * are set, and the trigger line stays empty until a trigger time exists. The detail area and its
 * buttons show or hide according to isSelect and state.
 */
package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.WarningBean
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Price warnings: name, contract, the set thresholds, remark and trigger time/reason. A selected
 * row opens its actions: edit and delete while active (state 0), acknowledge once triggered.
 */
class WarningAdapter(data: MutableList<WarningBean>?) : BaseQuickAdapter<WarningBean, BaseViewHolder>(R.layout.item_warning, data) {
    override fun convert(holder: BaseViewHolder, item: WarningBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_contract, item.contractCode)
        // A threshold of zero counts as unset and is dropped, and the rest are joined by two
        // spaces. For example, an up price of 3600 and a down gain of 2 give "↑ 3600.0  ↓% 2.0".
        holder.setText(R.id.tv_condition, listOf(
            "↑ " to item.warningUpPrice, "↓ " to item.warningDownPrice,
            "↑% " to item.warningUpGain, "↓% " to item.warningDownGain,
        ).filter { it.second != 0.0 }.joinToString("  ") { it.first + it.second })
        holder.setText(R.id.tv_remark, item.remark)
        // Without triggerTime the line is empty. Otherwise the epoch-millisecond time is formatted
        // and followed by the reason, or by nothing when the reason is null.
        holder.setText(R.id.tv_time, item.triggerTime?.let {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(it)) + " " + (item.triggerReason ?: "")
        } ?: "")
        // The detail area is visible only on the selected row.
        holder.setGone(R.id.layout_detail, !item.isSelect)
        // j5 and K1 show only while state is 0, and the acknowledge button shows for every other
        // state.
        holder.setGone(R.id.j5, item.state != 0)
        holder.setGone(R.id.K1, item.state != 0)
        holder.setGone(R.id.btn_acknowledge, item.state == 0)
    }
}
