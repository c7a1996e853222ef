package com.zdfutures.www.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Menu entry with a label (android:text) and a red dot in its top-right corner that marks unread items.
 */
class BadgeItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    val label = TextView(context)
    val dot = View(context)

    init {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        label.text = a.getText(0)
        a.recycle()
        val size = (8 * resources.displayMetrics.density).toInt()
        dot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.RED)
        }
        dot.visibility = GONE
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
        addView(dot, LayoutParams(size, size, Gravity.TOP or Gravity.END))
        isClickable = true
    }

    /** Shows the dot while there is anything unread. */
    fun setUnreadCount(show: Boolean) {
        dot.visibility = if (show) VISIBLE else GONE
    }
}
