/*
 * Bottom pop-up with two keys built in code, bid and ask. A tap calls the listener's matching
 * method with a null price and then closes the window.
 */
package com.zdfutures.www.popwindow

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

/** Bid/ask switch of the K-line screen: "bid 1" or "ask 1" tells the [KeyboardListener] and closes. */
class KeyboardPopWindow(context: Context) : BasePopupWindow(context) {

    interface KeyboardListener {
        /** A null price follows the live quote. */
        fun onBid(price: Int?)
        fun onAsk(price: Int?)
    }

    private var listener: KeyboardListener? = null

    init {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(key(R.string.bid_price_label) { listener?.onBid(null) })
            addView(key(R.string.ask_price_label) { listener?.onAsk(null) })
        })
        setPopupGravity(Gravity.BOTTOM)
    }

    fun setKeyboardListener(listener: KeyboardListener) {
        this.listener = listener
    }

    /**
     * Each key runs its action before dismiss, so the listener hears the choice while the pop-up
     * is still open. The padding of 32 is in raw pixels, not dp.
     */
    private fun key(label: Int, action: () -> Unit) = TextView(context).apply {
        setText(label)
        gravity = Gravity.CENTER
        setPadding(0, 32, 0, 32)
        setOnClickListener {
            action()
            dismiss()
        }
    }
}
