package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.DrawerBean

/** Tab names in the contract drawer's grids; the selected one is highlighted. */
class DrawerAdapter(data: MutableList<DrawerBean>?) : BaseQuickAdapter<DrawerBean, BaseViewHolder>(R.layout.item_text, data) {
    override fun convert(holder: BaseViewHolder, item: DrawerBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.itemView.isSelected = item.select
    }
}
