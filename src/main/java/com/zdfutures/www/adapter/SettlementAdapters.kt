package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.PositionDetailsBean

/** A statement row: the record's values in one line. */
abstract class RecordAdapter<T>(data: MutableList<T>?) : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_text, data) {
    abstract fun values(item: T): List<String?>

    override fun convert(holder: BaseViewHolder, item: T) {
        holder.setText(R.id.tv_text, values(item).joinToString("  ") { it ?: "" })
    }
}

class PositionRecordAdapter(data: MutableList<PositionDetailsBean.PositionRecord>?) :
    RecordAdapter<PositionDetailsBean.PositionRecord>(data) {
    override fun values(item: PositionDetailsBean.PositionRecord) =
        listOf(item.contractCode, item.directionName, item.volume, item.openPrice, item.positionGainLoss)
}

class PositionCollectAdapter(data: MutableList<PositionDetailsBean.PositionCollect>?) :
    RecordAdapter<PositionDetailsBean.PositionCollect>(data) {
    override fun values(item: PositionDetailsBean.PositionCollect) =
        listOf(item.contractCode, item.directionName, item.volume, item.averagePrice, item.margin)
}

class DealRecordAdapter(data: MutableList<PositionDetailsBean.DealRecord>?) :
    RecordAdapter<PositionDetailsBean.DealRecord>(data) {
    override fun values(item: PositionDetailsBean.DealRecord) =
        listOf(item.dealTime, item.contractCode, item.directionName, item.volume, item.price, item.fee)
}

class OffsetDealRecordAdapter(data: MutableList<PositionDetailsBean.OffsetDealRecord>?) :
    RecordAdapter<PositionDetailsBean.OffsetDealRecord>(data) {
    override fun values(item: PositionDetailsBean.OffsetDealRecord) =
        listOf(item.contractCode, item.directionName, item.volume, item.openPrice, item.closePrice, item.offsetGainLoss)
}
