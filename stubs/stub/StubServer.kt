// Stands in for the futures company's trading server: its HTTP API, the node directory and its two websockets
// (quotes at /quote, trade pushes at /trade), served on 127.0.0.1 by okhttp's MockWebServer in the tests' JVM.
// The state and the rules are in TradingDesk; the starting data is stubs/stub-data.json.
//
// Paths, verbs and the token header (`token`) are those of http.ApiService / ApiClient, all in `routes` below;
// the node directory (GET api/services) is served here too, so the bootstrap URL is this server's URL.
// Websocket frames: quotes  client {"cmd":"7"|"8","code":"rb2705"}  server {"data":{cd,lp,crt,py,ap1,bp1}};
// trade  client {"code":"3000","serialNum":"2","params":{}} (token in the upgrade request's header)
//        server {"code","errorCode","message","serialNum","data"}: the snapshot with the serial, then {"bLast":true},
//        then live records with serialNum "".
package stub

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.webSocket.FuturesSocket
import com.zdfutures.www.webSocket.SpotSocket
import java.io.File
import java.net.InetAddress
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy

/** One HTTP call: its JSON body (or multipart parts) and the session its token names. */
class Call(val body: JSONObject, val token: String?, private val desk: TradingDesk) {
    val user: Account get() = desk.user(token) ?: throw Fail(-1, "Please log in again")
    var fileName = ""
    var fileSize = 0
    val texts = mutableListOf<String>()
}

class StubServer private constructor(dataFile: File) {
    val desk = TradingDesk(dataFile)
    private val server = MockWebServer()
    private val ticker = Executors.newSingleThreadScheduledExecutor { Thread(it, "stub-quotes").apply { isDaemon = true } }
    private val quoteSockets = ConcurrentHashMap<WebSocket, MutableSet<String>>()
    private val tradeSockets = ConcurrentHashMap<WebSocket, TradeConnection>()
    private val workers = Executors.newCachedThreadPool { Thread(it, "stub-desk").apply { isDaemon = true } }

    /** How long the gateway waits for the desk before it answers HTTP 504. */
    @Volatile var deadlineMillis = 10_000L

    private class TradeConnection(val token: String?) {
        val serials = ConcurrentHashMap<String, String>() // push code -> the serial it was subscribed with
    }

    /** The base URL of the server (bootstrap and node REST), e.g. http://127.0.0.1:40123/ */
    val url: String get() = "http://127.0.0.1:${server.port}/"

    /** Every HTTP call: "VERB /path" to its handler. The node directory answers a bare list, the rest an envelope. */
    private val routes: Map<String, (Call) -> Any?> = mapOf(
        "GET /api/services" to { _: Call -> nodes() },
        "GET /api/serverTime" to { _: Call -> LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss:SSS")) },
        "GET /api/exchanges" to { _: Call -> desk.exchangeList() },
        "POST /api/contracts" to { c: Call -> desk.contractsOf(c.body.getString("exchangeId")) },
        "POST /api/contract" to { c: Call -> desk.contractDetail(c.body) },
        "GET /api/tradeCalendar" to { _: Call -> desk.tradeCalendar() },
        "GET /api/rates" to { _: Call -> desk.rates() },
        "GET /api/captcha" to { _: Call -> desk.newCaptcha() },
        "POST /api/login" to { c: Call -> desk.login(c.body) },
        "POST /api/logout" to { c: Call -> c.user.also { desk.logout(c.token!!) }; null },
        "POST /api/account/cancel" to { c: Call -> desk.cancelAccount(c.user); null },
        "POST /api/password" to { c: Call -> desk.changePassword(c.user, c.body); null },
        "GET /api/auth" to { c: Call -> desk.authInfo(c.user) },
        "POST /api/bankCard" to { c: Call -> desk.bindBankCard(c.user, c.body); null },
        "POST /api/message/count" to { c: Call -> desk.unreadCount(c.user, c.body) },
        "POST /api/message/list" to { c: Call -> desk.messagePage(c.user, c.body) },
        "POST /api/message/detail" to { c: Call -> desk.readMessage(c.user, c.body) },
        "GET /api/optional" to { c: Call -> desk.favourites(c.user) },
        "POST /api/optional/add" to { c: Call -> desk.addFavourite(c.user, c.body); c.body },
        "POST /api/optional/remove" to { c: Call -> desk.removeFavourite(c.user, c.body); c.body },
        "POST /api/settlement" to { c: Call -> desk.statement(c.user, c.body) },
        "POST /api/conditionOrder/place" to { c: Call -> desk.placeConditionOrder(c.user, c.body) },
        "POST /api/conditionOrder/modify" to { c: Call -> desk.modifyConditionOrder(c.user, c.body) },
        "POST /api/conditionOrder/cancel" to { c: Call -> desk.cancelConditionOrder(c.user, c.body); null },
        "POST /api/stopOrder/modify" to { c: Call -> desk.modifyStopOrder(c.user, c.body); null },
        "POST /api/order/place" to { c: Call -> desk.placeQuickOrder(c.user, c.body) },
        "GET /api/session" to { c: Call -> c.user; null },
        "POST /api/log/upload" to { c: Call -> desk.uploadLog(c.user, c.fileName, c.fileSize, c.texts); null },
    )

    private fun nodes(): List<JSONObject> {
        val ws = url.replaceFirst("http", "ws")
        return listOf(JSONObject()
            .fluentPut("app", JSONObject().fluentPut("name", "Stand-in node").fluentPut("restful", url).fluentPut("websocket", ws + "trade"))
            .fluentPut("quote", JSONObject().fluentPut("restful", url).fluentPut("websocket", ws + "quote"))
            .fluentPut("links", JSONObject().fluentPut("register", url + "register").fluentPut("payment", url + "pay"))
            .fluentPut("log", "0"))
    }

    private fun envelope(code: Int, message: String, data: Any?) = JSONObject()
        .fluentPut("errorCode", code).fluentPut("retCode", code).fluentPut("message", message).fluentPut("data", data)

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        val token = request.getHeader(ApiClient.TOKEN_HEADER)?.takeIf { it.isNotEmpty() }
        when (path) {
            "/quote" -> return MockResponse().withWebSocketUpgrade(QuoteListener())
            "/trade" -> return MockResponse().withWebSocketUpgrade(TradeListener(token))
        }
        val route = routes["${request.method} $path"] ?: return MockResponse().setResponseCode(404)
        // A body over MAX_BODY is refused unread by closing the connection, as a server with a body limit does
        // (the app sees an I/O error).
        if (request.bodySize > MAX_BODY) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        val type = request.getHeader("Content-Type") ?: ""
        val bytes = request.body.readByteArray()
        val call: Call
        if (type.startsWith("multipart/")) {
            // the log upload: a file part and text parts, one of which may hold the token
            var fileName = ""
            var fileSize = 0
            val texts = mutableListOf<String>()
            MultipartReader(bytes.toResponseBody(type.toMediaType())).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val content = part.body.readByteArray()
                    val name = Regex("filename=\"?([^\";]*)").find(part.headers["Content-Disposition"] ?: "")
                    if (name != null) {
                        fileName = name.groupValues[1]
                        fileSize = content.size
                    } else {
                        texts += String(content)
                    }
                }
            }
            call = Call(JSONObject(), token ?: texts.firstOrNull { desk.user(it) != null }, desk)
            call.fileName = fileName
            call.fileSize = fileSize
            call.texts += texts
        } else {
            call = Call(if (bytes.isEmpty()) JSONObject() else JSON.parseObject(String(bytes)), token, desk)
        }
        // The desk works behind a gateway: a refusal answers its code (a missing or malformed parameter as HTTP 400),
        // a handler that throws answers HTTP 500, and one that has not answered within deadlineMillis (the desk busy
        // with other work) HTTP 504 (Gateway Timeout).
        val work = workers.submit(Callable { route(call) })
        val result = try {
            val data = work.get(deadlineMillis, TimeUnit.MILLISECONDS)
            if (path == "/api/services") data else envelope(0, "success", data)
        } catch (e: TimeoutException) {
            return MockResponse().setResponseCode(504)
        } catch (e: ExecutionException) {
            val f = e.cause as? Fail ?: return MockResponse().setResponseCode(500).setBody(e.cause.toString())
            if (f.code == PARAM_ERROR) return MockResponse().setResponseCode(400).setBody(f.message ?: "")
            envelope(f.code, f.message ?: "", null)
        }
        return MockResponse().setHeader("Content-Type", "application/json").setBody(JSON.toJSONString(result))
    }

    private fun frame(code: String, errorCode: Int, message: String, serial: String, data: Any?) = JSON.toJSONString(JSONObject()
        .fluentPut("code", code).fluentPut("errorCode", errorCode).fluentPut("message", message)
        .fluentPut("serialNum", serial).fluentPut("data", data))

    private fun pushTrade(userId: String?, code: String, data: JSONObject) {
        val text = frame(code, 0, "", "", data)
        for ((ws, conn) in tradeSockets) {
            val user = desk.user(conn.token) ?: continue
            if (userId == null || user.userId == userId && conn.serials.containsKey(code)) ws.send(text)
        }
    }

    private fun pushQuote(quote: JSONObject) {
        val text = JSON.toJSONString(JSONObject().fluentPut("data", quote))
        for ((ws, codes) in quoteSockets) if (quote.getString("cd") in codes) ws.send(text)
    }

    private inner class QuoteListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            quoteSockets[webSocket] = ConcurrentHashMap.newKeySet()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val command = JSON.parseObject(text)
            val code = command.getString("code") ?: return
            val codes = quoteSockets[webSocket] ?: return
            when (command.getString("cmd")) {
                "7" -> desk.quote(code)?.let { codes += code; webSocket.send(JSON.toJSONString(JSONObject().fluentPut("data", it))) }
                "8" -> codes -= code
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            quoteSockets.remove(webSocket)
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            quoteSockets.remove(webSocket)
        }
    }

    private inner class TradeListener(private val token: String?) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            tradeSockets[webSocket] = TradeConnection(token)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val request = JSON.parseObject(text)
            val code = request.getString("code") ?: return
            val serial = request.getString("serialNum") ?: ""
            val conn = tradeSockets[webSocket] ?: return
            val user = desk.user(token)
            if (user == null) {
                webSocket.send(frame(code, -1, "Please log in again", serial, null))
                return
            }
            conn.serials[code] = serial
            for (record in desk.snapshot(user, code)) webSocket.send(frame(code, 0, "", serial, record))
            webSocket.send(frame(code, 0, "", serial, JSONObject().fluentPut("bLast", true)))
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            tradeSockets.remove(webSocket)
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            tradeSockets.remove(webSocket)
        }
    }

    private fun start(tickMillis: Long) {
        desk.push = ::pushTrade
        desk.pushQuote = ::pushQuote
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        if (tickMillis > 0) {
            val until = System.currentTimeMillis() + TICK_LIMIT_MS
            ticker.scheduleAtFixedRate({
                if (System.currentTimeMillis() > until) ticker.shutdown() else runCatching { desk.tick() }
            }, tickMillis, tickMillis, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Points the app at this server: its bootstrap URL setting, and the node URLs SplashActivity would write from
     * the node this server hands out (for tests that call the API without the splash screen). Hawk must be initialised.
     */
    fun pointApp() {
        LoginState.bootstrapUrl = url
        LoginState.setAppRestful(url)
        LoginState.setAppWebsocket(url.replaceFirst("http", "ws") + "trade")
        LoginState.setQuoteWebsocket(url.replaceFirst("http", "ws") + "quote")
        // a connection to an earlier server may still be closing: the app's sockets start anew here
        SpotSocket.getInstance().close()
        FuturesSocket.getInstance().close()
    }

    /** Drops every websocket connection, as a restart of the server would, and keeps serving (reconnects are accepted). */
    fun dropSockets() {
        val all = quoteSockets.keys + tradeSockets.keys
        quoteSockets.clear()
        tradeSockets.clear()
        all.forEach { it.close(1012, "restarting") }
    }

    /** Stops the quotes, closes the sockets and the server. */
    fun stop() {
        ticker.shutdownNow()
        workers.shutdownNow()
        (quoteSockets.keys + tradeSockets.keys).forEach { it.close(1001, "server stopping") }
        server.shutdown()
    }

    companion object {
        /** Quotes stop moving after this long, so a server left running ends its work. */
        const val TICK_LIMIT_MS = 30 * 60_000L

        /** The largest request body the server reads. */
        const val MAX_BODY = 64 * 1024

        /** Starts a server on 127.0.0.1 (a free port) whose quotes move every [tickMillis] ms for up to 30 minutes (0: only on desk.tick()). */
        fun start(dataFile: File = File("stubs/stub-data.json"), tickMillis: Long = 500): StubServer =
            StubServer(dataFile).also { it.start(tickMillis) }
    }
}
