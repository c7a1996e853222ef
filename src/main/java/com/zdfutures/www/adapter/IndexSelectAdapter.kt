/*
 * Binds indicator names into item_text cells. The highlight comes only from each item's select
 * flag, so the caller sets the flags and then refreshes the rows.
 */
package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.IndexItemBean

/** Grid of chart indicators; the selected one is highlighted. */
class IndexSelectAdapter(data: MutableList<IndexItemBean>?) : BaseQuickAdapter<IndexItemBean, BaseViewHolder>(R.layout.item_text, data) {
    override fun convert(holder: BaseViewHolder, item: IndexItemBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.itemView.isSelected = item.select
    }
}
