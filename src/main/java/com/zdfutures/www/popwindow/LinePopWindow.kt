package com.zdfutures.www.popwindow

import android.app.Activity
import android.view.Gravity
import android.view.View
import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

/**
 * Bottom bar shown while chart lines are selected: delete hands [selectedIds] to the callback,
 * cancel clears the selection. The list behind stays usable, so more rows can be picked.
 */
class LinePopWindow(context: Activity, private val callback: Callback) : BasePopupWindow(context) {

    interface Callback {
        fun onLinesSelected(ids: List<String>?)
        fun cancel()
    }

    var selectedIds: List<String> = emptyList()

    init {
        setContentView(R.layout.pop_line)
        setPopupGravity(Gravity.BOTTOM)
        setBackgroundColor(0)
        setOutSideDismiss(false)
        setOutSideTouchable(true)
        findViewById<View>(R.id.btn_confirm).setOnClickListener { dismiss(); callback.onLinesSelected(selectedIds) }
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss(); callback.cancel() }
    }

    fun showing(): Boolean = isShowing

    fun show() = showPopupWindow()
}
