package com.zdfutures.www.adapter

import android.text.format.DateFormat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.WarningBean

/**
 * Price-warning rows. A selected row shows its buttons: edit and delete while active (state 0),
 * acknowledge once triggered (state 1). Thresholds of 0.0 are off and not shown.
 */
class WarningAdapter(data: MutableList<WarningBean>?) :
    BaseQuickAdapter<WarningBean, BaseViewHolder>(R.layout.item_warning, data) {

    override fun convert(holder: BaseViewHolder, item: WarningBean) {
        val conditions = listOf(
            "↑ " to item.warningUpPrice, "↓ " to item.warningDownPrice,
            "↑% " to item.warningUpGain, "↓% " to item.warningDownGain,
        ).filter { it.second != 0.0 }.joinToString("  ") { it.first + it.second }
        val time = item.triggerTime?.let { DateFormat.format("yyyy-MM-dd HH:mm:ss", it).toString() + " " + (item.triggerReason ?: "") }
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_contract, item.contractCode)
            .setText(R.id.tv_condition, conditions)
            .setText(R.id.tv_remark, item.remark)
            .setGone(R.id.tv_remark, item.remark.isNullOrEmpty())
            .setText(R.id.tv_time, time)
            .setGone(R.id.tv_time, time == null)
            .setGone(R.id.layout_detail, !item.isSelect)
            .setGone(R.id.j5, item.state != 0)
            .setGone(R.id.K1, item.state != 0)
            .setGone(R.id.btn_acknowledge, item.state != 1)
    }
}
