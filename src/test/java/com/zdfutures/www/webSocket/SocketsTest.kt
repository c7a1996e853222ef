/*
 * Connects the SpotSocket and FuturesSocket singletons to a StubServer and moves what their
 * listeners receive into blocking queues, waiting on latches with five-second limits. The quote
 * test checks that rb2705 quotes stop after the "8" call while cu2702 quotes keep coming in step
 * with desk.tick(). The trade tests check that an unknown token gets errorCode -1. They also check
 * that, after login, a snapshot ends with a bLast frame and that a filled order is then pushed
 * live without serial numbers. tearDown closes both singletons and clears the user because they
 * outlast each test instance.
 */
package com.zdfutures.www.webSocket

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.bean.MarketWsDataBean
import com.zdfutures.www.bean.UserBean
import com.zdfutures.www.http.ApiClient
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.StubServer

/** The two socket clients against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SocketsTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    /**
     * Every trade frame, parsed as JSON, in arrival order.
     */
    private val frames = LinkedBlockingQueue<JSONObject>()
    /**
     * Counted down by onOpen; awaiting it blocks until the socket has opened or the limit passes.
     */
    private val opened = CountDownLatch(1)
    /**
     * Counted down by onSync when the socket asks for an unread-count sync.
     */
    private val synced = CountDownLatch(1)

    @Before
    fun setUp() {
        Hawk.init(ctx).build()
        server = StubServer.start(tickMillis = 0)
        server.pointApp()
    }

    @After
    fun tearDown() {
        SpotSocket.getInstance().close()
        FuturesSocket.getInstance().close()
        LoginCacheStore.clearCurrentUser()
        server.stop()
    }

    @Test
    fun subscribedQuotesArriveUntilUnsubscribed() {
        val quotes = LinkedBlockingQueue<MarketWsDataBean>()
        val socket = SpotSocket.getInstance()
        socket.setListener(object : SpotSocket.Listener {
            override fun onMessage(bean: MarketWsDataBean) { quotes += bean }
            override fun onOpen() = opened.countDown()
            override fun onClose() {}
        })
        socket.connect()
        assertTrue(opened.await(5, SECONDS))
        // webSocket.get() reads true once connected and false after close.
        assertTrue(socket.webSocket.get())
        // After the "7" call for rb2705, a first quote arrives with no tick.
        socket.wsLoadContactQuote("7", "rb2705")
        val first = quotes.poll(5, SECONDS)!!.data!!
        assertEquals("rb2705", first.cd)
        assertEquals("one tick above", first.lp + 1, first.ap1, 1e-9)
        server.desk.tick()
        assertEquals("rb2705", quotes.poll(5, SECONDS)?.data?.cd)

        // After the "8" call for rb2705, only cu2702 quotes come through.
        socket.wsLoadContactQuote("8", "rb2705")
        socket.wsLoadContactQuote("7", "cu2702") // answered after the "8" is done
        assertEquals("cu2702", quotes.poll(5, SECONDS)?.data?.cd)
        server.desk.tick()
        assertEquals("cu2702", quotes.poll(5, SECONDS)?.data?.cd)
        // A short 300 ms poll shows nothing else is queued after the cu2702 frame from the second
        // tick.
        assertNull(quotes.poll(300, MILLISECONDS))
        socket.close()
        assertFalse(socket.webSocket.get())
    }

    /**
     * Sets a listener that parses every trade frame into frames and counts down the latches, then
     * connects and waits up to five seconds for open.
     */
    private fun connectTrade() {
        FuturesSocket.getInstance().setListener(object : FuturesSocket.Listener {
            override fun onOpen() = opened.countDown()
            override fun onClose() {}
            override fun onMessage(str: String?) { frames += JSON.parseObject(str) }
            override fun onSync() = synced.countDown()
        })
        FuturesSocket.getInstance().connect()
        assertTrue(opened.await(5, SECONDS))
    }

    /**
     * Fails with a NullPointerException through !! if no frame arrives within five seconds.
     */
    private fun next() = frames.poll(5, SECONDS)!!

    @Test
    fun unknownTokenIsAnsweredMinusOne() {
        // The server never issued the token "stale".
        LoginCacheStore.saveUser(UserBean(userId = "10001", token = "stale"))
        connectTrade()
        FuturesSocket.getInstance().subscribe("3000", JSONObject(), "2")
        assertEquals(-1, next().getIntValue("errorCode"))
    }

    @Test
    fun snapshotEndsWithBLastThenAFillIsPushedLive() = runBlocking {
        val api = ApiClient.getApiService(ctx)
        // A real login, so the socket presents a token the server knows.
        LoginCacheStore.saveUser(api.login(mapOf("loginName" to "demo", "password" to "Demo1234", "loginSource" to "APP", "mac" to "")).data)
        connectTrade()
        FuturesSocket.getInstance().subscribe("3002", JSONObject(), "4")
        val position = next()
        assertEquals("4", position.getString("serialNum"))
        // The snapshot's first frame echoes serial "4" and carries volume "2".
        assertEquals("2", position.getJSONObject("data").getString("volume"))
        val end = next()
        assertTrue(end.getJSONObject("data").getBoolean("bLast"))
        // The closing bLast frame carries no userId.
        assertNull(end.getJSONObject("data").getString("userId"))
        FuturesSocket.getInstance().subscribe("3000", JSONObject(), "2")
        FuturesSocket.getInstance().subscribe("4000", JSONObject(), "7")
        // Discards frames up to the bLast frame of the 4000 snapshot, so frames read later arrive
        // after it.
        while (!(next().let { it.getString("code") == "4000" && it.getJSONObject("data").getBoolean("bLast") })) Unit

        // A market sell of 2 lots with trigger "1", which the next quote reaches.
        api.placeOrder(mapOf("contractId" to "rb2705", "direction" to "S", "volume" to "2", "orderType" to "M", "orderPrice" to 0,
            "triggerPrice" to "1", "triggerCondition" to 1, "timeConditionType" to 0))
        server.desk.tick()
        val live = mutableListOf<JSONObject>()
        // Collects frames until a 3002 frame with direction "B" arrives.
        do live += next() while (live.last().getString("code") != "3002" || live.last().getJSONObject("data").getString("direction") != "B")
        assertEquals("the long position is closed", "0", live.last().getJSONObject("data").getString("volume"))
        // Pushed frames carry an empty serialNum, unlike the snapshot frames that echoed the
        // request's serial number.
        assertTrue(live.all { it.getString("serialNum") == "" })
        // The 3000 frames in that span carry state 1 and then state 5, in that order.
        assertEquals(listOf(1, 5), live.filter { it.getString("code") == "3000" }.map { it.getJSONObject("data").getIntValue("state") })
        assertTrue("a new message asks to sync the unread count", synced.await(5, SECONDS))
    }
}
