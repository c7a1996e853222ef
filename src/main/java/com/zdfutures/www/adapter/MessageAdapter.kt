/*
 * Binds message records (title, creation time, content) into item_message rows as plain text.
 * LoadMoreModule gives the adapter the library's load-more support, so further pages can be
 * appended to its data as they arrive.
 */
package com.zdfutures.www.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.MessageBean

/** Messages (title, time, content), loaded page by page. */
class MessageAdapter(data: MutableList<MessageBean.RecordsBean>?) :
    BaseQuickAdapter<MessageBean.RecordsBean, BaseViewHolder>(R.layout.item_message, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MessageBean.RecordsBean) {
        holder.setText(R.id.tv_title, item.messageTitle)
        holder.setText(R.id.tv_time, item.createTime)
        holder.setText(R.id.tv_content, item.messageContent)
    }
}
