/*
 * Lists exchanges by name in item_text rows and highlights the row whose data index equals
 * selectedPosition.
 */
package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.ExchangeBean

/** Exchange list of the per-product settings screens; one row is selected. */
class ExchangeAdapter(data: MutableList<ExchangeBean>?) : BaseQuickAdapter<ExchangeBean, BaseViewHolder>(R.layout.item_text, data) {
    /**
     * A data index that starts on the first exchange. Rows only redraw after the adapter is
     * notified of a change.
     */
    var selectedPosition = 0

    override fun convert(holder: BaseViewHolder, item: ExchangeBean) {
        holder.setText(R.id.tv_name, item.exchangeName)
        // Subtracting headerLayoutCount turns the layout position into a data index. For example,
        // with one header the row at position 1 matches 0.
        holder.itemView.isSelected = holder.layoutPosition - headerLayoutCount == selectedPosition
    }
}
