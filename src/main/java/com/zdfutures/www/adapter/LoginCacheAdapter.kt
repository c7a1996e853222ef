/*
 * Binds each cached login into an item_login_cache row, with loginName in tv_name and loginAddress
 * in tv_server. Nothing is marked selected, and every refresh rebinds both texts.
 */
package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.LoginCacheBean

/** Cached accounts of the login drop-down: login name and server. */
class LoginCacheAdapter(data: MutableList<LoginCacheBean>?) : BaseQuickAdapter<LoginCacheBean, BaseViewHolder>(R.layout.item_login_cache, data) {
    override fun convert(holder: BaseViewHolder, item: LoginCacheBean) {
        holder.setText(R.id.tv_name, item.loginName)
        holder.setText(R.id.tv_server, item.loginAddress)
    }
}
