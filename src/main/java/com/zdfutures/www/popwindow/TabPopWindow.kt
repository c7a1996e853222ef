package com.zdfutures.www.popwindow

import android.content.Context
import android.view.Gravity
import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

/** Actions on a condition order of the list: edit it or cancel it. */
class TabPopWindow(context: Context) : BasePopupWindow(context) {

    interface TabPopCallback {
        fun onCancelOrder()
        fun onEditOrder()
    }

    private var callback: TabPopCallback? = null

    init {
        setContentView(buttonBar(context,
            context.getString(R.string.pop_edit_order) to { callback?.onEditOrder() },
            context.getString(R.string.pop_cancel_order) to { callback?.onCancelOrder() },
        ))
        setPopupGravity(Gravity.BOTTOM)
    }

    fun setOnTabSelectedListener(callback: TabPopCallback) {
        this.callback = callback
    }
}
