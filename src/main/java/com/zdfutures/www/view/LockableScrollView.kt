/*
 * ScrollView whose touch handling depends on scrollAble. While it is false, the view neither
 * intercepts nor consumes touches, so events go to its children or parents. KlineActivity switches
 * it off when its keypad opens.
 */
package com.zdfutures.www.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/** ScrollView that ignores touches while scrolling is switched off (the K-line screen's keypad is open). */
class LockableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ScrollView(context, attrs) {

    /**
     * Anyone can read this flag, but only setScrollAble writes it.
     */
    var scrollAble = true
        private set

    fun setScrollAble(enabled: Boolean) {
        scrollAble = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = scrollAble && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = scrollAble && super.onTouchEvent(ev)
}
