package com.zdfutures.www.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

/**
 * Settings row: a title (android:text) and a switch. A tap on the switch reports the new state
 * through [OnSwitchCallback]; [checkRadio] shows a stored state without reporting it.
 */
class SettingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    interface OnSwitchCallback {
        fun open()
        fun close()
    }

    val title = TextView(context)
    val switchView = Switch(context)
    private var callback: OnSwitchCallback? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        title.text = a.getText(0)
        a.recycle()
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(switchView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        switchView.setOnClickListener {
            if (switchView.isChecked) callback?.open() else callback?.close()
        }
    }

    fun checkRadio(on: Boolean) {
        switchView.isChecked = on
    }

    fun setSwitchClickRun(cb: OnSwitchCallback) {
        callback = cb
    }

    /** Fingerprint row: without a usable sensor the switch is turned off and can't be turned on. */
    fun setFinger(enabled: Boolean) {
        if (!enabled) switchView.isChecked = false
        switchView.isEnabled = enabled
    }
}
