/*
 * Horizontal strip of equal-width text tabs kept in step with a ViewPager2. setViewPager builds
 * one tab per title, registers a page callback that calls select, and highlights the pager's
 * current item. select colours the tab at currentTab red and all others grey. Tapping a tab that
 * isn't current selects it and calls the listener's b with its index. Tapping the current tab
 * calls a instead. The strip never changes the pager's page itself.
 */
package com.zdfutures.www.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import q4.b_2

/**
 * Row of tab titles over a ViewPager2: the current page's title is highlighted; a tap reports the tab
 * through the listener (b = selected, a = tapped again).
 */
class TabStripView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var listener: b_2? = null
    var currentTab = 0
        private set

    init {
        orientation = HORIZONTAL
    }

    fun setViewPager(pager: ViewPager2, titles: ArrayList<String>) {
        // Earlier tabs are removed on each call, but each call registers another page callback on
        // the pager.
        removeAllViews()
        titles.forEachIndexed { i, title ->
            val tab = TextView(context)
            tab.text = title
            tab.gravity = Gravity.CENTER
            tab.setOnClickListener {
                if (i == currentTab) listener?.a(i) else {
                    select(i)
                    listener?.b(i)
                }
            }
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = select(position)
        })
        select(pager.currentItem)
    }

    fun setOnTabSelectListener(l: b_2) {
        listener = l
    }

    private fun select(index: Int) {
        currentTab = index
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).setTextColor(if (i == index) Color.RED else Color.GRAY)
        }
    }
}
