/*
 * Shows each product's name and its fee rates joined into one text line.
 */
package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.RateBean

/** Fee-rate rows: product, then its open / close / close-today fees and margin rate. */
class RateAdapter(data: MutableList<RateBean>?) : BaseQuickAdapter<RateBean, BaseViewHolder>(R.layout.item_rate, data) {
    override fun convert(holder: BaseViewHolder, item: RateBean) {
        holder.setText(R.id.tv_name, item.productName)
        // Fields are joined in a fixed order with " / ", and a null field prints "-". For example,
        // open "1.5", close null, close-today "0" and margin "0.1" give "1.5 / - / 0 / 0.1".
        holder.setText(R.id.tv_value, listOf(item.openFee, item.closeFee, item.closeTodayFee, item.marginRate).joinToString(" / ") { it ?: "-" })
    }
}
