/*
 * Binds quote-column names into item_text cells. Each cell's highlight comes from its own select
 * flag, so several columns can be highlighted at once.
 */
package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.QuotaHeaderBean

/** Quote-column names; the chosen ones are highlighted. */
class QuotaAdapter(data: MutableList<QuotaHeaderBean>?) : BaseQuickAdapter<QuotaHeaderBean, BaseViewHolder>(R.layout.item_text, data) {
    override fun convert(holder: BaseViewHolder, item: QuotaHeaderBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.itemView.isSelected = item.select
    }
}
