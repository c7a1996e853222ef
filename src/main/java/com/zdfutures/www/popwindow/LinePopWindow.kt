package com.zdfutures.www.popwindow

import android.app.Activity
import android.view.Gravity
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
        setContentView(buttonBar(context,
            context.getString(R.string.pop_delete_lines) to { dismiss(); callback.onLinesSelected(selectedIds) },
            context.getString(android.R.string.cancel) to { dismiss(); callback.cancel() },
        ))
        setPopupGravity(Gravity.BOTTOM)
        setBackgroundColor(0)
        setOutSideDismiss(false)
        setOutSideTouchable(true)
    }

    fun showing(): Boolean = isShowing

    fun show() = showPopupWindow()
}
