/*
 * Creates three custom views on the application context and checks their state. BadgeItemView's
 * dot shows only while unread is true. SettingTextView reports switch taps to its callback but not
 * checkRadio calls, and after setFinger(false) the switch is unchecked and disabled.
 * LockableScrollView consumes a down touch only while scrolling is allowed.
 */
package com.zdfutures.www.view

import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun badgeDotFollowsUnreadState() {
        val badge = BadgeItemView(context)
        assertEquals(View.GONE, badge.dot.visibility)
        badge.setUnreadCount(true)
        assertEquals(View.VISIBLE, badge.dot.visibility)
        badge.setUnreadCount(false)
        assertEquals(View.GONE, badge.dot.visibility)
    }

    @Test
    fun switchTapsReportStateButCheckRadioDoesNot() {
        val row = SettingTextView(context)
        val calls = mutableListOf<String>()
        row.setSwitchClickRun(object : SettingTextView.OnSwitchCallback {
            override fun open() { calls += "open" }
            override fun close() { calls += "close" }
        })
        // Setting the state in code must fire neither open nor close.
        row.checkRadio(true)
        assertEquals(emptyList<String>(), calls)
        row.switchView.performClick()
        row.switchView.performClick()
        // checkRadio(true) left the switch checked, so the first tap unchecks it ("close") and the
        // second checks it again ("open").
        assertEquals(listOf("close", "open"), calls)

        row.setFinger(false)
        assertFalse(row.switchView.isChecked)
        assertFalse(row.switchView.isEnabled)
    }

    @Test
    fun lockedScrollViewIgnoresTouches() {
        val scroll = LockableScrollView(context)
        // A 5000-pixel-tall child makes the content taller than the view, so there is something to
        // scroll.
        scroll.addView(View(context), 100, 5000)
        // A down event at (10, 10), with downTime and eventTime 0 and no meta state.
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        scroll.setScrollAble(false)
        // While locked, onTouchEvent returns false and the event is not consumed.
        assertFalse(scroll.onTouchEvent(down))
        scroll.setScrollAble(true)
        assertTrue(scroll.onTouchEvent(down))
    }
}
