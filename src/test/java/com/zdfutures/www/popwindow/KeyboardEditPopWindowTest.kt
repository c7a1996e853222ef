/*
 * Builds a KeyboardEditPopWindow on a set-up Activity, registers a listener that records one
 * string per callback, and presses keys with performClick. The recorded list shows which callback
 * each key reaches and in what order. The tests also check that setKeyboardType switches the
 * visibility of the dot, sign and mode keys. They check too that the done key both closes a
 * showing popup and calls the listener's dismiss.
 */
package com.zdfutures.www.popwindow

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.zdfutures.www.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class KeyboardEditPopWindowTest {
    /**
     * Callback names in call order; appendDigit records the key text itself, so "7" and "." appear
     * exactly as given.
     */
    private val calls = mutableListOf<String>()
    private val listener = object : KeyboardEditPopWindow.KeyboardListener {
        override fun appendDigit(key: String) { calls += key }
        override fun onIncrement() { calls += "plus" }
        override fun onDecrement() { calls += "minus" }
        override fun onBackspace() { calls += "delete" }
        override fun dismiss() { calls += "closed" }
        override fun onMarketPrice() { calls += "market" }
        override fun onLimitPrice() { calls += "limit" }
        override fun onOverPrice() { calls += "over" }
        override fun onNoPrice() { calls += "none" }
        override fun onToggleSign() { calls += "sign" }
    }

    /**
     * Each call builds a new activity and popup, but every popup shares this listener, so calls
     * keeps collecting across popups within one test.
     */
    private fun popup() = KeyboardEditPopWindow(Robolectric.buildActivity(Activity::class.java).setup().get())
        .apply { setKeyboardListener(listener) }

    private fun KeyboardEditPopWindow.view(id: Int) = findViewById<View>(id)

    @Test
    fun routesEachKeyToItsListenerMethod() {
        val popup = popup()
        // The key presses below are made after setKeyboardType(4).
        popup.setKeyboardType(4)
        popup.setHintText("tick 0.2")
        listOf(R.id.key_7, R.id.key_dot, R.id.key_0, R.id.key_plus, R.id.key_minus, R.id.key_delete,
            R.id.key_market, R.id.key_limit, R.id.key_over, R.id.key_none).forEach { popup.view(it).performClick() }
        assertEquals(listOf("7", ".", "0", "plus", "minus", "delete", "market", "limit", "over", "none"), calls)
        assertEquals("tick 0.2", popup.findViewById<TextView>(R.id.tv_hint).text.toString())

        popup.showPopupWindow()
        // Idling the main looper runs any show or dismiss work posted to it before isShowing is
        // read.
        ShadowLooper.idleMainLooper()
        assertTrue(popup.isShowing)
        popup.view(R.id.key_done).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(popup.isShowing)
        // Only the last entry is checked; the ten entries before it came from the key presses.
        assertEquals("closed", calls.last())
    }

    @Test
    fun keysFollowTheKeyboardType() {
        val popup = popup()
        popup.setKeyboardType(1)
        // INVISIBLE keeps the dot's place in the key grid, while GONE removes the whole mode row
        // from layout.
        assertEquals(View.INVISIBLE, popup.view(R.id.key_dot).visibility)
        assertEquals(View.GONE, popup.view(R.id.layout_modes).visibility)
        assertEquals(View.INVISIBLE, popup.view(R.id.key_sign).visibility)
        popup.setKeyboardType(5)
        assertEquals(View.VISIBLE, popup.view(R.id.key_dot).visibility)
        assertEquals(View.VISIBLE, popup.view(R.id.key_sign).visibility)
        popup.view(R.id.key_sign).performClick()
        assertEquals(listOf("sign"), calls)
    }
}
