/*
 * Lists log files with their name, human-readable size and a checkbox. It also defines checkbox(),
 * the drawable picker the other adapters use for their select boxes.
 */
package com.zdfutures.www.adapter

import android.text.format.Formatter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zdfutures.www.R
import com.zdfutures.www.bean.LogInfoBean

/** Log files with name, size and a select box. */
class LogInfoAdapter(data: MutableList<LogInfoBean>?) : BaseQuickAdapter<LogInfoBean, BaseViewHolder>(R.layout.item_log_info, data) {
    override fun convert(holder: BaseViewHolder, item: LogInfoBean) {
        holder.setText(R.id.tv_name, item.file.name)
        // length() is read from the file on every bind. A file that no longer exists reports 0 and
        // shows a zero size.
        holder.setText(R.id.tv_size, Formatter.formatFileSize(context, item.file.length()))
        holder.setImageResource(R.id.iv_select, checkbox(item.isSelect))
    }
}

/**
 * Maps a flag to the platform checkbox drawable, on or off.
 */
internal fun checkbox(on: Boolean) =
    if (on) android.R.drawable.checkbox_on_background else android.R.drawable.checkbox_off_background
