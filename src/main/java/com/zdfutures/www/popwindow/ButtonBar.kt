package com.zdfutures.www.popwindow

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A row of equal text buttons, the content of the small action pop-ups. */
internal fun buttonBar(context: Context, vararg buttons: Pair<String, () -> Unit>) = LinearLayout(context).apply {
    setBackgroundColor(0xFFFFFFFF.toInt())
    buttons.forEach { (label, action) ->
        addView(TextView(context).apply {
            text = label
            gravity = Gravity.CENTER
            setPadding(0, 32, 0, 32)
            setOnClickListener { action() }
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
    }
}
