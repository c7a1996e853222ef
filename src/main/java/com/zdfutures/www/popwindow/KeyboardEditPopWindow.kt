package com.zdfutures.www.popwindow

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

/**
 * Numeric keypad at the bottom of the screen. Each key goes to the [KeyboardListener]; the keys shown
 * depend on the keyboard type: 1 whole lots (no "."), 2 decimal price, 3 decimal price with the quote
 * keys (last, counter, ask 1, bid 1) and the order-price keys, 4 decimal price with the order-price
 * keys (market, limit, over-price, none), 5 percent with a sign key.
 */
class KeyboardEditPopWindow(context: Activity) : BasePopupWindow(context) {

    interface KeyboardListener {
        /** A digit "0".."9" or ".". */
        fun appendDigit(key: String)
        fun onIncrement()
        fun onDecrement()
        fun onBackspace()
        /** The keypad closed. */
        fun dismiss()
        fun onMarketPrice() {}
        fun onLimitPrice() {}
        fun onOverPrice() {}
        fun onNoPrice() {}
        fun onToggleSign() {}
        fun onLastPrice() {}
        fun onCounterPrice() {}
        fun selectAsk1() {}
        fun selectBid1() {}
    }

    private var listener: KeyboardListener? = null

    init {
        setContentView(R.layout.pop_keyboard)
        setPopupGravity(Gravity.BOTTOM)
        setBackgroundColor(0)
        val digits = listOf(R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5,
            R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_dot)
        digits.forEachIndexed { i, id -> key(id) { appendDigit(if (i == 10) "." else i.toString()) } }
        key(R.id.key_plus) { onIncrement() }
        key(R.id.key_minus) { onDecrement() }
        key(R.id.key_delete) { onBackspace() }
        key(R.id.key_market) { onMarketPrice() }
        key(R.id.key_limit) { onLimitPrice() }
        key(R.id.key_over) { onOverPrice() }
        key(R.id.key_none) { onNoPrice() }
        key(R.id.key_sign) { onToggleSign() }
        key(R.id.key_last) { onLastPrice() }
        key(R.id.key_counter) { onCounterPrice() }
        key(R.id.key_ask1) { selectAsk1() }
        key(R.id.key_bid1) { selectBid1() }
        findViewById<View>(R.id.key_done).setOnClickListener { dismiss() }
        setKeyboardType(2)
    }

    fun setKeyboardListener(listener: KeyboardListener) {
        this.listener = listener
    }

    fun setHintText(text: String) {
        findViewById<TextView>(R.id.tv_hint).text = text
    }

    fun setKeyboardType(type: Int) {
        findViewById<View>(R.id.key_dot).visibility = if (type == 1) View.INVISIBLE else View.VISIBLE
        findViewById<View>(R.id.layout_modes).visibility = if (type == 3 || type == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.layout_quotes).visibility = if (type == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.key_sign).visibility = if (type == 5) View.VISIBLE else View.INVISIBLE
    }

    override fun onDismiss() {
        super.onDismiss()
        listener?.dismiss()
    }

    private fun key(id: Int, action: KeyboardListener.() -> Unit) {
        findViewById<View>(id).setOnClickListener { listener?.action() }
    }
}
