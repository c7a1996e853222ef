package com.zdfutures.www.webSocket

import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.MarketWsDataBean
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The quote websocket (the node's `quote.websocket`). Command "7" subscribes a contract's quotes, "8"
 * unsubscribes; the subscribed contracts are subscribed again after a reconnect. Each quote frame
 * `{"data":{cd,lp,crt,py,ap1,bp1}}` reaches the listener as a [MarketWsDataBean].
 */
class SpotSocket private constructor() {
    interface Listener {
        fun onMessage(bean: MarketWsDataBean)
        fun onOpen()
        fun onClose()
    }

    /** True while connected. */
    val webSocket = AtomicBoolean(false)
    private var socket: WebSocket? = null
    private var listener: Listener? = null
    private val codes = ConcurrentHashMap.newKeySet<String>()
    private val gson = Gson()

    fun setListener(l: Listener) {
        listener = l
    }

    /** Connects to the node's quote socket unless connected or connecting. */
    @Synchronized
    fun connect() {
        val url = LoginState.getQuoteWebsocket()
        if (socket != null || url.isEmpty()) return
        socket = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                this@SpotSocket.webSocket.set(true)
                codes.forEach { webSocket.send(command("7", it)) }
                listener?.onOpen()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val bean = gson.fromJson(text, MarketWsDataBean::class.java)
                if (bean?.data != null) listener?.onMessage(bean)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = lost(webSocket)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = lost(webSocket)
        })
    }

    /** A drop the app did not ask for: the listener hears of it (and reconnects in the foreground). */
    private fun lost(ws: WebSocket) {
        synchronized(this) {
            if (socket !== ws) return
            socket = null
        }
        webSocket.set(false)
        listener?.onClose()
    }

    /** Sends a quote command for one contract: "7" subscribes, "8" unsubscribes. */
    @Synchronized // waits for connect() to have stored the socket
    fun wsLoadContactQuote(cmd: String, contractCode: String) {
        if (cmd == "7") codes += contractCode else codes -= contractCode
        socket?.send(command(cmd, contractCode))
    }

    private fun command(cmd: String, code: String) = JSONObject().fluentPut("cmd", cmd).fluentPut("code", code).toJSONString()

    /** Closes the socket on the app's request (no onClose, so no reconnect). */
    fun close() {
        val ws = synchronized(this) { socket.also { socket = null } } ?: return
        webSocket.set(false)
        ws.close(1000, null)
    }

    companion object {
        private val INSTANCE = SpotSocket()
        internal val client = OkHttpClient()

        @JvmStatic
        fun getInstance(): SpotSocket = INSTANCE
    }
}
