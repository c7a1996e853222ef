/*
 * Binds Trade3003Bean condition orders into item_order rows and turns coded fields into display
 * text. Direction codes become string resources, the trigger condition becomes a comparison sign,
 * the order type becomes a price or its name, and the creation time becomes a local date-time.
 */
package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.Trade3003Bean
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Condition orders: contract, direction, state, trigger (with its comparison) and order price, lots, stop prices, time. */
class OrderListAdapter(data: MutableList<Trade3003Bean>?) : BaseQuickAdapter<Trade3003Bean, BaseViewHolder>(R.layout.item_order, data) {
    override fun convert(holder: BaseViewHolder, item: Trade3003Bean) {
        // Falls back to the contract code when the order has no contract name.
        holder.setText(R.id.tv_contract, item.contractName ?: item.contractCode)
        // Only "S" counts as sell. Any other direction code, including null, shows as buy.
        holder.setText(R.id.tv_direction, if (item.direction == "S") R.string.direction_sell else R.string.direction_buy)
        holder.setText(R.id.tv_state, item.state.toString())
        // A triggerCondition of 1 prints ">= " and every other value prints "<= ". For example,
        // condition 2 with trigger price 3500 shows "<= 3500".
        holder.setText(R.id.tv_trigger_price, (if (item.triggerCondition == 1) ">= " else "<= ") + item.triggerPrice)
        // Only order type "L" shows the numeric order price. Other types show orderTypeName, or
        // empty text when that is null.
        holder.setText(R.id.tv_order_price, if (item.orderType == "L") item.orderPrice.toString() else item.orderTypeName ?: "")
        holder.setText(R.id.tv_volume, item.volume.toString())
        holder.setText(R.id.tv_stop_profit, item.dealProfitTriggerPrice.toString())
        holder.setText(R.id.tv_stop_loss, item.dealLossTriggerPrice.toString())
        // createTime is read as milliseconds since the epoch and shown in the device's default
        // time zone.
        holder.setText(R.id.tv_time, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(item.createTime)))
    }
}
