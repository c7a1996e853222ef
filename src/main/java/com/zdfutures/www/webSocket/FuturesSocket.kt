package com.zdfutures.www.webSocket

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.MessageDecoder
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The trade websocket (the node's `app.websocket`), opened with the login token in the same header
 * as the REST calls. [subscribe] asks for one push code; the server answers with the snapshot
 * (serialNum = the serial), a `{"bLast":true}` terminator, then live records (serialNum ""). Every
 * frame goes to the listener as text; a live message notice (4000) also asks it to sync the unread count.
 */
class FuturesSocket private constructor() {
    interface Listener {
        fun onOpen()
        fun onClose()
        fun onMessage(str: String?)
        fun onSync()
    }

    private var socket: WebSocket? = null
    private var listener: Listener? = null

    fun setListener(l: Listener) {
        listener = l
    }

    /** Connects with the current login token unless connected or connecting, or not logged in. */
    @Synchronized
    fun connect() {
        val url = LoginState.getAppWebsocket()
        val token = LoginCacheStore.getToken()
        if (socket != null || url.isEmpty() || token.isEmpty()) return
        val request = Request.Builder().url(url).header(ApiClient.TOKEN_HEADER, token).build()
        socket = SpotSocket.client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                listener?.onOpen()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                listener?.onMessage(text)
                val frame = JSON.parseObject(MessageDecoder.decode(text))
                if (frame.getString("code") == "4000" && frame.getString("serialNum") == "") listener?.onSync()
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = lost(webSocket)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = lost(webSocket)
        })
    }

    private fun lost(ws: WebSocket) {
        synchronized(this) {
            if (socket !== ws) return
            socket = null
        }
        listener?.onClose()
    }

    /** Subscribes push [code] (2001, 3000…4000); the snapshot's records carry [serial]. */
    @Synchronized // waits for connect() to have stored the socket
    fun subscribe(code: String, params: JSONObject, serial: String) {
        socket?.send(JSONObject().fluentPut("code", code).fluentPut("serialNum", serial).fluentPut("params", params).toJSONString())
    }

    /** Closes the socket on the app's request (no onClose, so no reconnect). */
    fun close() {
        val ws = synchronized(this) { socket.also { socket = null } } ?: return
        ws.close(1000, null)
    }

    companion object {
        private val INSTANCE = FuturesSocket()

        @JvmStatic
        fun getInstance(): FuturesSocket = INSTANCE
    }
}
