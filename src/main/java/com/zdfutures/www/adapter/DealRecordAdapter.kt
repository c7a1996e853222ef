/*
 * Fills item_record rows from the deal records of a PositionDetailsBean. The four fields go into
 * the text views unformatted.
 */
package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.PositionDetailsBean

/** Deals of the settlement statement: contract, direction, lots, price. */
class DealRecordAdapter(data: MutableList<PositionDetailsBean.DealRecord>?) :
    BaseQuickAdapter<PositionDetailsBean.DealRecord, BaseViewHolder>(R.layout.item_record, data) {
    override fun convert(holder: BaseViewHolder, item: PositionDetailsBean.DealRecord) {
        holder.setText(R.id.tv_contract, item.contractCode)
        holder.setText(R.id.tv_direction, item.directionName)
        holder.setText(R.id.tv_volume, item.volume)
        // The other item_record adapters bind the same views and differ only in which price field
        // they show. This one uses price.
        holder.setText(R.id.tv_price, item.price)
    }
}
