package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.NameSelectBean

/** Product-name chips side by side (each as wide as its name); the selected one is highlighted. */
class NameSelectAdapter(data: MutableList<NameSelectBean>?) : BaseQuickAdapter<NameSelectBean, BaseViewHolder>(R.layout.item_chip, data) {
    override fun convert(holder: BaseViewHolder, item: NameSelectBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.itemView.isSelected = item.select
    }
}
