package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.ExchangeBean

/** Contract cells with name, code and the favourite star (R.id.Q, on while isOption). */
class ContractAdapter(data: List<ExchangeBean>?) : BaseQuickAdapter<ExchangeBean, BaseViewHolder>(R.layout.item_contract, data?.toMutableList()) {
    override fun convert(holder: BaseViewHolder, item: ExchangeBean) {
        holder.setText(R.id.tv_contract_name, item.contractName)
        holder.setText(R.id.tv_contract_code, item.contractCode)
        bindStar(holder, item)
    }

    /** The payload R.id.Q rebinds only the star. */
    override fun convert(holder: BaseViewHolder, item: ExchangeBean, payloads: List<Any>) {
        bindStar(holder, item)
    }

    private fun bindStar(holder: BaseViewHolder, item: ExchangeBean) {
        holder.setImageResource(R.id.Q, if (item.isOption) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
    }
}
