package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.IndexParameterBean

/** Indicator parameters: name and value (the changed one, else the default); the edited row is highlighted. */
class IndexParameterAdapter(data: MutableList<IndexParameterBean>?) : BaseQuickAdapter<IndexParameterBean, BaseViewHolder>(R.layout.item_index_parameter, data) {
    override fun convert(holder: BaseViewHolder, item: IndexParameterBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_param_value, item.changeValue.ifEmpty { item.defaultValue })
        holder.itemView.isSelected = item.select
    }

    /** The payload R.id.tv_param_value rebinds only the value, as it is typed. */
    override fun convert(holder: BaseViewHolder, item: IndexParameterBean, payloads: List<Any>) {
        holder.setText(R.id.tv_param_value, item.changeValue.ifEmpty { item.defaultValue })
    }
}
