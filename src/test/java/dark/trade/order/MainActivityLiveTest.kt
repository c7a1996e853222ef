/*
 * Exercises MainActivity against StubServer's socket pushes, covering snapshot caches, the message
 * red dot, a triggered condition order, contract-list refreshes, a server-side logout and the
 * connection banner. A triggered order is followed into the caches, sounds, vibration and the
 * trade log. setUp starts the server, loads the exchanges and logs demo in through ApiClient, then
 * marks the previous weekday's statement as confirmed. start() opens the screen and waits for j3
 * to show. Most steps act through the API or server.desk and then poll with waitFor, which idles
 * the main looper. tearDown returns the process lifecycle to started, destroys the screen and
 * stops the server. It waits for the stores to save before it clears the caches and Hawk.
 */
package dark.trade.order

import android.net.ConnectivityManager
import android.os.Looper
import android.os.Vibrator
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.AccountCache
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.HawkJson
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.OrderCache
import com.zdfutures.www.app.PositionCache
import com.zdfutures.www.app.SpHelper2
import com.zdfutures.www.app.SpHelper3
import com.zdfutures.www.app.SpHelper4
import com.zdfutures.www.app.TradeLogStore
import com.zdfutures.www.bean.TradeLogBean
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.ActivityStack
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stub.StubServer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** MainActivity's live side against the stand-in server: the connection banner (2.7) and the trade pushes (2.8). */
@RunWith(RobolectricTestRunner::class)
class MainActivityLiveTest {

    private lateinit var server: StubServer
    /**
     * Nullable, and used with safe calls in tearDown, so a test that fails before start() still
     * tears down.
     */
    private var main: ActivityController<MainActivity>? = null
    private val app get() = RuntimeEnvironment.getApplication()
    private val api get() = ApiClient.getApiService(app)
    /**
     * Cast to LifecycleRegistry so the tests can push process ON_START and ON_STOP events by hand.
     */
    private val process get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    @Before
    fun setUp() {
        server = StubServer.start(tickMillis = 0)
        server.pointApp()
        runBlocking {
            ExchangeCache2.setExchangeList(api.getExchangeList().data)
            LoginCacheStore.saveUser(api.login(mapOf("loginName" to "demo", "password" to "Demo1234", "loginSource" to "APP", "mac" to "")).data)
        }
        // the last trading day's statement is confirmed, so no settlement screen opens
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        // Steps back from yesterday past any Saturday or Sunday, so a run on a Monday leaves c on
        // the previous Friday.
        while (c[Calendar.DAY_OF_WEEK] == Calendar.SATURDAY || c[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) c.add(Calendar.DAY_OF_YEAR, -1)
        LoginCacheStore.setTradingDayConfirmed(true)
        LoginCacheStore.setConfirmedTradingDay(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.time))
    }

    @After
    fun tearDown() {
        process.handleLifecycleEvent(Lifecycle.Event.ON_START) // the app back in the foreground
        main?.pause()?.stop()?.destroy()
        ActivityStack.finishAll()
        server.stop()
        AccountTestSupport.awaitStoresSaved()
        ExchangeCache2.clear()
        // SpHelper2–4 are cleared by the app on each trade-socket open
        PositionCache.clear()
        OrderCache.clear()
        Hawk.deleteAll()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds, for at most about 5 s. */
    private fun waitFor(tries: Int = 100, done: () -> Boolean): Boolean {
        // 100 tries with 50 ms sleeps gives roughly 5 s. It returns the result of the last check
        // so callers can wrap it in assertTrue, and waitFor(10) { false } serves as a plain pause
        // of about 0.5 s.
        repeat(tries) { idle(); if (done()) return true; Thread.sleep(50) }
        return done()
    }

    /** Starts MainActivity and waits for the last snapshot (4000: demo's unread messages light the red dot). */
    private fun start(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).also { main = it }.setup().get()
        assertTrue(waitFor { a.bindingView.j3.visibility == View.VISIBLE })
        return a
    }

    /** Reads every message through the server and comes back to the main screen: no red dot, no unread badge. */
    private fun readMessages(a: MainActivity) {
        // Opens the detail of every message on the first page of 20 through the API.
        runBlocking { api.messageList(mapOf("page" to 1, "rows" to 20)).data!!.records.forEach { api.messageDetail(mapOf("id" to it.id)) } }
        idle() // the rest of the message snapshot
        main!!.pause().resume()
        assertTrue(waitFor { Hawk.get<String>("messageCount") == "0" })
        assertEquals(View.GONE, a.bindingView.j3.visibility)
        assertEquals(View.GONE, a.bindingView.Y2.dot.visibility)
    }

    /**
     * Calls TradeLogStore.save() before reading the tradeLogs entry from Hawk, then returns the
     * log objects stored under demo.
     */
    private fun tradeLog() = TradeLogStore.save().let { HawkJson.get<HashMap<String, MutableList<TradeLogBean>>>("tradeLogs")!!["demo"]!!.map { it.log } }

    @Test
    fun snapshotsFillTheirCachesAndTheTerminatorsAreNotStored() {
        val before = AccountCache.get()
        start()
        val funds = AccountCache.get()!!
        // The check is on identity, not equality, so start() must put a new account object into
        // the cache.
        assertTrue(funds !== before)
        assertEquals("1", funds.serialNum)
        assertFalse(funds.data.bLast)
        // Records are keyed by user id; the expected row reads as contract, direction, volume and
        // serial number, here rb2705 B 2 4.
        val positions = SpHelper4.records()["10001"]!!
        assertEquals(listOf("rb2705 B 2 4"), positions.map { "${it.contractCode} ${it.direction} ${it.volume} ${it.serialNum}" })
        assertTrue(PositionCache.getList().isEmpty()) // 3003's terminator has no userId
        assertTrue(OrderCache.getList().isEmpty())
    }

    @Test
    fun aMessagePushLightsTheRedDotAndTheUnreadCountIsReread() {
        val a = start()
        readMessages(a)
        // Binding a card is expected to produce one new message: j3 shows again and messageCount
        // becomes "1".
        runBlocking { api.bindBankCard(mapOf("bankCard" to "6222020000000002", "bankName" to "ICBC", "bankBranch" to "Pudong")) }
        assertTrue(waitFor { a.bindingView.j3.visibility == View.VISIBLE })
        assertTrue(waitFor { Hawk.get<String>("messageCount") == "1" })
        assertEquals(View.VISIBLE, a.bindingView.Y2.dot.visibility)
    }

    @Test
    fun aTriggeredConditionOrderReachesTheCachesBadgesSoundsAndTradeLog() {
        LoginState.setSoundOnForType1(false) // accepted: silent; filled: sound; both vibrate
        var sounds = 0
        // Each MediaPlayer created increments sounds, so the later assertEquals(1, sounds) counts
        // exactly one played sound.
        ShadowMediaPlayer.setCreateListener { _, _ -> sounds++ }
        val a = start()
        readMessages(a)
        val order = runBlocking {
            api.placeOrder(mapOf("contractId" to "rb2705", "direction" to "B", "volume" to "1", "orderType" to "M", "orderPrice" to 0,
                "triggerPrice" to "1", "triggerCondition" to 1, "timeConditionType" to 0)).data!!
        }
        // 3003 pending: cached, red dot; the side-menu badge on the next resume
        assertTrue(waitFor { a.bindingView.j3.visibility == View.VISIBLE })
        // The pending order has state 0 here; after the tick the same order must read state 1.
        assertEquals(listOf(order.orderId to 0), PositionCache.getList().map { it.orderId to it.state })
        main!!.pause().resume()
        assertEquals(View.VISIBLE, a.bindingView.O2.dot.visibility)

        server.desk.tick() // the order triggers: 3003 state 1, then 3000 accepted and filled, 3001, 3002, 2001, 4000
        // Waits until the funds in AccountCache carry an empty serialNum and messageCount is back
        // to "1", covering the last of the pushes listed above, before checking the rest.
        assertTrue(waitFor { AccountCache.get()?.serialNum == "" && Hawk.get<String>("messageCount") == "1" })
        assertEquals(View.GONE, a.bindingView.O2.dot.visibility)
        assertEquals(listOf(order.orderId to 1), PositionCache.getList().map { it.orderId to it.state })
        assertEquals(listOf(5), SpHelper2.records()["10001"]!!.map { it.state })
        assertEquals(listOf(""), SpHelper3.records()["10001"]!!.map { it.serialNum })
        assertTrue(SpHelper4.records()["10001"]!!.any { it.serialNum == "" && it.volume == "3" })
        assertEquals(1, sounds)
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        assertEquals(listOf(4 to a.getString(R.string.y7), 4 to a.getString(R.string.z7), 1 to a.getString(R.string.K8), 1 to null),
            tradeLog().map { it.type to it.content })

        // 3004: an order with stop prices opens a stop-profit/stop-loss pair
        runBlocking { api.insertOrder(mapOf("contractCode" to "rb2705", "direction" to "B", "volume" to "1", "price" to 0, "stopProfit" to 4000, "stopLoss" to 3000)) }
        // One insert is expected to cache two orders, both in state 0 for user 10001.
        assertTrue(waitFor { OrderCache.getList().size == 2 })
        assertTrue(OrderCache.getList().all { it.state == 0 && it.userId == "10001" })
    }

    @Test
    fun aNewContractListReloadsFavouritesAndContracts() {
        start()
        // Waits for both lists to load before changing them, so that the later checks see reloads
        // rather than the first load.
        assertTrue(waitFor { !ExchangeCache2.getContracts().isNullOrEmpty() && ExchangeCache2.getOptionalContracts() != null })
        runBlocking { api.addOptional(mapOf("contractId" to "i2705", "isMainConnection" to 0)) }
        server.desk.listContract(JSONObject().fluentPut("contractCode", "rb2801").fluentPut("contractShortCode", "RB801")
            .fluentPut("productCode", "rb").fluentPut("isMain", 0).fluentPut("price", 3470))
        assertTrue(waitFor { ExchangeCache2.getContracts()!!.any { it.contractCode == "rb2801" } })
        assertTrue(waitFor { ExchangeCache2.getOptionalContracts()!!.any { it.contractCode == "i2705" } })
        // isAllContract defaults to false when absent, so a deleted key also passes this check.
        assertTrue(waitFor { !Hawk.get("isAllContract", false) }) // the pager was reset
    }

    @Test
    fun anEndedSessionOnTheTradeSocketOpensLogin() {
        val a = start()
        // The session is ended on the server before the drop, so only the reconnect can notice it.
        server.desk.logout(LoginCacheStore.getToken())
        server.dropSockets() // the reconnect's subscriptions are answered -1
        assertTrue(waitFor { shadowOf(a).peekNextStartedActivity() != null })
        assertEquals(LoginActivity2::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
        assertEquals("Please log in again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aClosedSocketShowsTheBannerUntilItReconnectsOnNetworkOrForeground() {
        val a = start()
        val banner = a.bindingView.m3
        val lost = a.getString(R.string.W4, a.getString(R.string.p2) + a.getString(R.string.V2))
        assertEquals(View.GONE, banner.visibility)
        // Moves the process to started and then to stopped, putting the app in the background
        // before the sockets drop.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP) // in the background a close stays closed

        server.dropSockets()
        assertTrue(waitFor { a.bindingView.h3.text.toString() == lost })
        assertEquals(View.VISIBLE, banner.visibility)
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Every registered network callback is told the active network was lost, and after a pause
        // of about 0.5 s that it is available again; only the second call is expected to clear the
        // banner.
        cm.networkCallbacks.forEach { it.onLost(app.getSystemService(ConnectivityManager::class.java).activeNetwork!!) }
        waitFor(10) { false }
        assertEquals(View.VISIBLE, banner.visibility) // network(0) does not reconnect
        cm.networkCallbacks.forEach { it.onAvailable(app.getSystemService(ConnectivityManager::class.java).activeNetwork!!) }
        assertTrue(waitFor { banner.visibility == View.GONE })

        server.dropSockets()
        assertTrue(waitFor { a.bindingView.h3.text.toString() == lost && banner.visibility == View.VISIBLE })
        // The second drop also happens in the background; the foreground event alone must bring
        // the banner down.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertTrue(waitFor { banner.visibility == View.GONE })
    }
}
