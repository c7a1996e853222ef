/*
 * Centred pop-up listing periods as rows built in code. setPeriods rebuilds the rows, and a tap on
 * a row reports its period and closes the window.
 */
package com.zdfutures.www.popwindow

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zdfutures.www.bean.KlinePeriodBean
import razerdp.basepopup.BasePopupWindow

/** "More periods" list of the K-line screen: a tap on a period tells the [Listener] and closes. */
class PopWindowHelper(context: Context) : BasePopupWindow(context) {

    interface Listener {
        fun onPeriodSelected(period: KlinePeriodBean)
    }

    private var listener: Listener? = null
    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        setContentView(list)
        setPopupGravity(Gravity.CENTER)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setPeriods(periods: List<KlinePeriodBean>) {
        // Old rows are cleared, so repeated calls replace the list instead of adding to it.
        list.removeAllViews()
        periods.forEach { p ->
            list.addView(TextView(context).apply {
                // The label is the period followed by the letter at position type - 1 of "smhDWM",
                // so period 5 with type 2 gives "5m"; a type outside 1..6 gives a trailing space.
                text = "${p.period}${"smhDWM".getOrElse(p.type - 1) { ' ' }}"
                setPadding(48, 24, 48, 24)
                setOnClickListener {
                    listener?.onPeriodSelected(p)
                    dismiss()
                }
            })
        }
    }
}
