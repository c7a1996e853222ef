package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.app.ProductIndexStore
import com.zdfutures.www.bean.ExchangeBean

/** Products with their stored over-price ticks (T1) and default lots (tv); one row is selected. */
class ProductAdapter(data: MutableList<ExchangeBean>?) : BaseQuickAdapter<ExchangeBean, BaseViewHolder>(R.layout.item_product, data) {
    var selectedPosition = -1

    override fun convert(holder: BaseViewHolder, item: ExchangeBean) {
        holder.setText(R.id.tv_name, item.productName)
        bindValues(holder, item)
        holder.itemView.isSelected = holder.layoutPosition - headerLayoutCount == selectedPosition
    }

    /** A payload (the value's view id) rebinds only the values. */
    override fun convert(holder: BaseViewHolder, item: ExchangeBean, payloads: List<Any>) {
        bindValues(holder, item)
    }

    private fun bindValues(holder: BaseViewHolder, item: ExchangeBean) {
        val index = ProductIndexStore.getProductIndex(item.productCode ?: "")
        holder.setText(R.id.T1, index.overPrice.toString())
        holder.setText(R.id.tv, index.lots.toString())
    }
}
