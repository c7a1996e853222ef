/*
 * Shows each product's stop-profit and stop-loss ticks. The values are read from ProductIndexStore
 * by product code at bind time instead of being kept in the bean. The caller marks the edited row
 * and value through setSelectedRow and setStopType, then refreshes. bindValues runs on both full
 * and payload binds, so a payload refresh also moves the highlight.
 */
package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.app.ProductIndexStore
import com.zdfutures.www.bean.ExchangeBean

/**
 * Products with their stored stop-profit and stop-loss ticks; the value being edited (row and
 * stop type 0 profit / 1 loss) is highlighted.
 */
class ProductAdapter2(data: MutableList<ExchangeBean>?) : BaseQuickAdapter<ExchangeBean, BaseViewHolder>(R.layout.item_product_stop, data) {
    /**
     * Data index of the edited row. The value -1 matches no row, so nothing is highlighted.
     */
    private var selectedRow = -1
    /**
     * A value of 0 highlights stop-profit and 1 highlights stop-loss. Any other value highlights
     * neither.
     */
    private var stopType = 0

    /**
     * Only stores the row. Rows show the change after the caller notifies the adapter.
     */
    fun setSelectedRow(row: Int) {
        selectedRow = row
    }

    fun setStopType(type: Int) {
        stopType = type
    }

    override fun convert(holder: BaseViewHolder, item: ExchangeBean) {
        holder.setText(R.id.tv_name, item.productName)
        bindValues(holder, item)
    }

    /** A payload rebinds only the two values. */
    override fun convert(holder: BaseViewHolder, item: ExchangeBean, payloads: List<Any>) {
        bindValues(holder, item)
    }

    private fun bindValues(holder: BaseViewHolder, item: ExchangeBean) {
        // A null productCode is looked up as an empty string.
        val index = ProductIndexStore.getProductIndex(item.productCode ?: "")
        // headerLayoutCount is subtracted so the comparison uses the data index. For example, with
        // one header the row at layout position 3 is row 2.
        val selected = holder.layoutPosition - headerLayoutCount == selectedRow
        holder.setText(R.id.stop_profit, index.stopProfit.toString())
        holder.setText(R.id.stop_loss, index.stopLoss.toString())
        holder.getView<android.view.View>(R.id.stop_profit).isSelected = selected && stopType == 0
        holder.getView<android.view.View>(R.id.stop_loss).isSelected = selected && stopType == 1
    }
}
