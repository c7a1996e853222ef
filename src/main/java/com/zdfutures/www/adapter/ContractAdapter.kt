package com.zdfutures.www.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.ExchangeBean

/** Contract rows: name, code and the favourite star (`R.id.Q`, lit when `isOption`). */
class ContractAdapter(data: List<ExchangeBean>?) :
    BaseQuickAdapter<ExchangeBean, BaseViewHolder>(R.layout.item_contract, data?.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: ExchangeBean) {
        holder.setText(R.id.tv_contract_name, item.contractName)
        holder.setText(R.id.tv_contract_code, item.contractCode)
        showStar(holder, item)
    }

    /** A payload (R.id.Q) rebinds only the star. */
    override fun convert(holder: BaseViewHolder, item: ExchangeBean, payloads: List<Any>) {
        showStar(holder, item)
    }

    private fun showStar(holder: BaseViewHolder, item: ExchangeBean) {
        holder.getView<ImageView>(R.id.Q).setImageResource(
            if (item.isOption) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off
        )
    }
}
