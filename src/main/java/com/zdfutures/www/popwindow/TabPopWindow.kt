/*
 * Bottom pop-up with edit and cancel-order buttons that only forward taps to the callback. It
 * never closes itself, so the caller has to dismiss it.
 */
package com.zdfutures.www.popwindow

import android.content.Context
import android.view.Gravity
import android.view.View
import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

/** Actions on a condition order of the list: edit it or cancel it. */
class TabPopWindow(context: Context) : BasePopupWindow(context) {

    interface TabPopCallback {
        fun onCancelOrder()
        fun onEditOrder()
    }

    /**
     * This is null until setOnTabSelectedListener, so taps before then do nothing.
     */
    private var callback: TabPopCallback? = null

    init {
        setContentView(R.layout.pop_tab)
        setPopupGravity(Gravity.BOTTOM)
        findViewById<View>(R.id.btn_edit).setOnClickListener { callback?.onEditOrder() }
        findViewById<View>(R.id.btn_cancel_order).setOnClickListener { callback?.onCancelOrder() }
    }

    fun setOnTabSelectedListener(callback: TabPopCallback) {
        this.callback = callback
    }
}
