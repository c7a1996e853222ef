package com.zdfutures.www.popwindow

/**
 * Bid/ask switch pop-up of the K-line screen. Only its listener is in the tree; the pop-up itself
 * comes with KlineActivity, which creates it.
 */
class KeyboardPopWindow {
    interface KeyboardListener {
        fun onBid(price: Int?)
        fun onAsk(price: Int?)
    }
}
