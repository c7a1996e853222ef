/*
 * Draws K-line period cells and defines periodName, which KlinePeriodAdapter2 also uses.
 * periodName builds a label from the period number and a localized type name.
 */
package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.KlinePeriodBean

/** K-line period cells (period and type), highlighted when shown; the period-0 placeholder is the "+" cell. */
class KlinePeriodAdapter(data: MutableList<KlinePeriodBean>?) : BaseQuickAdapter<KlinePeriodBean, BaseViewHolder>(R.layout.item_kline_period_cell, data) {
    override fun convert(holder: BaseViewHolder, item: KlinePeriodBean) {
        holder.setText(R.id.tv_name, if (item.period == 0) "+" else periodName(context, item))
        // The delete control is hidden only on the placeholder cell.
        holder.setGone(R.id.delete, item.period == 0)
        holder.itemView.isSelected = item.show
    }
}

internal fun periodName(context: android.content.Context, item: KlinePeriodBean): String {
    val types = context.resources.getStringArray(R.array.kline_period_types)
    // type is a 1-based index into kline_period_types. An out-of-range type yields an empty name,
    // and trim drops the leftover space, so period 5 with type 9 shows "5".
    return "${item.period} ${types.getOrElse(item.type - 1) { "" }}".trim()
}
