package com.zdfutures.www.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * A Handler whose queued messages hold the callback only weakly, so a pending message doesn't keep
 * a closed screen alive. This object holds the callback strongly: it lives as long as its owner.
 */
class WeakHandler(looper: Looper, private val callback: Handler.Callback) {
    private val handler = CallbackHandler(looper, WeakReference(callback))

    fun sendEmptyMessageDelayed(what: Int, delayMs: Long): Boolean = handler.sendEmptyMessageDelayed(what, delayMs)

    fun removeMessages(what: Int) = handler.removeMessages(what)

    private class CallbackHandler(looper: Looper, private val callback: WeakReference<Handler.Callback>) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            callback.get()?.handleMessage(msg)
        }
    }
}
