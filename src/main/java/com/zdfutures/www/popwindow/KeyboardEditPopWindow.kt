package com.zdfutures.www.popwindow

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

/**
 * Numeric keypad at the bottom of the screen. Each key goes to the [KeyboardListener]; the keys shown
 * depend on the keyboard type: 1 whole lots (no "."), 2 decimal price, 4 decimal price with the
 * order-price keys (market, limit, over-price), 5 percent with a sign key.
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
        fun onToggleSign() {}
    }

    private var listener: KeyboardListener? = null
    private var type = 2
    private val hint = TextView(context).apply { gravity = Gravity.CENTER; setPadding(0, 12, 0, 12) }
    private val keys = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(hint)
            addView(keys)
        })
        setPopupGravity(Gravity.BOTTOM)
        setBackgroundColor(0)
        setOutSideDismiss(true)
        layoutKeys()
    }

    fun setKeyboardListener(listener: KeyboardListener) {
        this.listener = listener
    }

    fun setHintText(text: String) {
        hint.text = text
    }

    fun setKeyboardType(type: Int) {
        this.type = type
        layoutKeys()
    }

    override fun onDismiss() {
        super.onDismiss()
        listener?.dismiss()
    }

    private fun layoutKeys() {
        keys.removeAllViews()
        val ctx = context
        if (type == 4) {
            row(
                key(ctx.getString(R.string.market_price)) { listener?.onMarketPrice() },
                key(ctx.getString(R.string.order_mode_limit)) { listener?.onLimitPrice() },
                key(ctx.getString(R.string.order_mode_stop)) { listener?.onOverPrice() },
            )
        }
        row(digit("1"), digit("2"), digit("3"), key("+") { listener?.onIncrement() })
        row(digit("4"), digit("5"), digit("6"), key("-") { listener?.onDecrement() })
        row(digit("7"), digit("8"), digit("9"), key("⌫") { listener?.onBackspace() })
        val blank = key("") {}
        val bottom = when (type) {
            1 -> arrayOf(blank, digit("0"), blank)
            5 -> arrayOf(key("±") { listener?.onToggleSign() }, digit("0"), digit("."))
            else -> arrayOf(digit("."), digit("0"), blank)
        }
        row(*bottom, key(ctx.getString(R.string.confirm)) { dismiss() })
    }

    private fun digit(d: String) = key(d) { listener?.appendDigit(d) }

    private fun key(label: String, action: () -> Unit) = label to action

    private fun row(vararg cells: Pair<String, () -> Unit>) {
        keys.addView(LinearLayout(context).apply {
            cells.forEach { (label, action) ->
                addView(TextView(context).apply {
                    text = label
                    gravity = Gravity.CENTER
                    setPadding(0, 24, 0, 24)
                    if (label.isEmpty()) visibility = View.INVISIBLE else setOnClickListener { action() }
                }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            }
        })
    }
}
