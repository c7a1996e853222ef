package com.zdfutures.www.popwindow

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class KeyboardEditPopWindowTest {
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
        override fun onToggleSign() { calls += "sign" }
    }

    private fun key(root: View, label: String): View? = when {
        root is TextView && root.text == label && root.visibility == View.VISIBLE -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { key(root.getChildAt(it), label) }
        else -> null
    }

    @Test
    fun routesEachKeyToItsListenerMethod() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val popup = KeyboardEditPopWindow(activity)
        popup.setKeyboardListener(listener)
        popup.setKeyboardType(4)
        popup.setHintText("tick 0.2")
        val root = popup.contentView
        listOf("7", ".", "0", "+", "-", "⌫", "Market price", "Limit", "Stop").forEach { key(root, it)!!.performClick() }
        assertEquals(listOf("7", ".", "0", "plus", "minus", "delete", "market", "limit", "over"), calls)
        assertTrue(key(root, "tick 0.2") != null)

        popup.showPopupWindow()
        ShadowLooper.idleMainLooper()
        assertTrue(popup.isShowing)
        key(root, "Confirm")!!.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(popup.isShowing)
        assertEquals("closed", calls.last())
    }

    @Test
    fun keysFollowTheKeyboardType() {
        val popup = KeyboardEditPopWindow(Robolectric.buildActivity(Activity::class.java).setup().get())
        popup.setKeyboardListener(listener)
        popup.setKeyboardType(1)
        assertNull(key(popup.contentView, "."))
        assertNull(key(popup.contentView, "Market price"))
        popup.setKeyboardType(5)
        key(popup.contentView, "±")!!.performClick()
        assertEquals(listOf("sign"), calls)
    }
}
