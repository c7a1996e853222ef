package com.zdfutures.www.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/** A ScrollView whose scrolling can be switched off (while the K-line keypad is open). */
class LockableScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    private var scrollAble = true

    fun setScrollAble(enabled: Boolean) {
        scrollAble = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = scrollAble && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = scrollAble && super.onTouchEvent(ev)
}
