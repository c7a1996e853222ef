/*
 * Robolectric tests drive MainActivity against a StubServer that each test starts fresh and that
 * setUp points the app at before it caches the exchange list in ExchangeCache2. Tests that need
 * contracts call contracts() first, and login() saves the server's demo user into LoginCacheStore,
 * by default also marking the last weekday's statement confirmed so the settlement screen stays
 * shut. Each test builds the activity through start(), which stores its controller in main so
 * tearDown can take it down, then idles the main looper and checks started intents, toasts, views
 * or cache contents. tearDown destroys the activity before stopping the server and waits for the
 * stores to finish saving before it clears ExchangeCache2 and all of Hawk.
 */
package dark.trade.order

import android.content.Intent
import android.os.Looper
import android.view.View
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.adapter.DrawerAdapter
import com.zdfutures.www.app.AlertStore
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.app.PositionCache
import com.zdfutures.www.app.SpHelper2
import com.zdfutures.www.app.TradeLogStore
import com.zdfutures.www.app.WarningCache
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.LoginCacheBean
import com.zdfutures.www.bean.MarketWsDataBean
import com.zdfutures.www.bean.QuoteBean
import com.zdfutures.www.bean.Trade3000Bean
import com.zdfutures.www.bean.Trade3003Bean
import com.zdfutures.www.bean.TradeLogBean
import com.zdfutures.www.bean.WarningBean
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.popwindow.DefaultPopWindow
import com.zdfutures.www.utils.ActivityStack
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stub.StubServer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** MainActivity's jobs 2.1–2.6 and 2.10–2.18 against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var server: StubServer
    /**
     * Nullable so a test that destroys its own activity can set it to null and tearDown skips it;
     * start() overwrites it, so a test that starts twice must destroy the first activity itself.
     */
    private var main: ActivityController<MainActivity>? = null
    /**
     * Both are getters, evaluated on every access rather than once when the test instance is
     * built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val api get() = ApiClient.getApiService(app)

    @Before
    fun setUp() {
        server = StubServer.start(tickMillis = 0)
        // Runs before the API call below, which goes through the app's own ApiClient.
        server.pointApp()
        // The tab and drawer tests rely on this exchange list being cached before MainActivity is
        // built.
        runBlocking { ExchangeCache2.setExchangeList(api.getExchangeList().data) }
    }

    @After
    fun tearDown() {
        // The safe calls make this a no-op when no activity is live, for example after a test has
        // destroyed its own and cleared main.
        main?.pause()?.stop()?.destroy()
        ActivityStack.finishAll()
        server.stop()
        // Stopping the activity starts store writes on another thread, so this wait has to come
        // before Hawk.deleteAll; a write that finished later would leave data for the next test.
        AccountTestSupport.awaitStoresSaved()
        ExchangeCache2.clear()
        Hawk.deleteAll()
    }

    /**
     * Runs the main-looper tasks that are already due, without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds, for at most about 5 s. */
    private fun waitFor(tries: Int = 100, done: () -> Boolean): Boolean {
        // With the default 100 tries and 50 ms sleeps this gives about 5 s; it returns as soon as
        // done holds, and the final check covers a change made during the last sleep.
        repeat(tries) { idle(); if (done()) return true; Thread.sleep(50) }
        return done()
    }

    private fun contracts() = runBlocking {
        // One request per cached exchange code, with null data counted as empty; the !! fails if
        // setUp has not cached the exchange list.
        ExchangeCache2.mergeContracts(ExchangeCache2.getExchangeList()!!.flatMap {
            api.getContracts(mapOf("exchangeId" to it.exchangeCode)).data.orEmpty()
        })
    }

    /** Logs demo in through the server; [confirmed] marks the last trading day's statement as confirmed (2.3). */
    private fun login(confirmed: Boolean = true) {
        runBlocking {
            LoginCacheStore.saveUser(api.login(mapOf("loginName" to "demo", "password" to "Demo1234", "loginSource" to "APP", "mac" to "")).data)
        }
        // Without these two calls MainActivity starts the settlement confirmation, as
        // settlementOfTheLastTradingDayIsConfirmedOnce shows.
        if (confirmed) {
            LoginCacheStore.setTradingDayConfirmed(true)
            LoginCacheStore.setConfirmedTradingDay(lastWeekday())
        }
    }

    private fun lastWeekday(): String {
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        // Weekends are skipped backwards: run on a Monday, yesterday is Sunday, then Saturday,
        // then Friday, whose date is returned.
        while (c[Calendar.DAY_OF_WEEK] == Calendar.SATURDAY || c[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) c.add(Calendar.DAY_OF_YEAR, -1)
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.time)
    }

    /**
     * setup() takes the activity through create, start and resume, and idle() then runs the work
     * those steps posted.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).also { main = it }.setup().get().also { idle() }

    /**
     * Pops the next started intent, so each call consumes it, and returns the target class name or
     * null when nothing was started.
     */
    private fun MainActivity.next(): String? = shadowOf(this).nextStartedActivity?.component?.className

    private fun click(view: View) { view.performClick(); idle() }

    @Test
    fun quotePagesOnePerExchange() {
        login()
        val a = start()
        // Two fixed tabs come first, followed by one tab for each cached exchange, in order.
        val names = listOf(a.getString(R.string.eb), a.getString(R.string.Ba)) + ExchangeCache2.getExchangeList()!!.map { it.exchangeName }
        assertEquals(names, a.tabNamesList)
        // Five items are the two fixed tabs plus the exchanges the server returns.
        assertEquals(5, a.bindingView.k3.adapter!!.itemCount)
        // The second fixed tab (index 1) is selected on start, and i3 shows its name.
        assertEquals(1, a.bindingView.k3.currentItem)
        assertEquals(a.getString(R.string.Ba), a.bindingView.i3.text.toString())
    }

    @Test
    fun loggedOutResumeOpensTheLoginScreenOfTheQuickLoginState() {
        // Each call builds a fresh activity, consumes the screen it opened, then destroys it and
        // clears main so the next call does not reuse it.
        fun opened(): String? = start().let { a ->
            assertTrue(a.isFinishing)
            assertEquals(a.getString(R.string.U0), a.bindingView.X2.text.toString())
            a.next().also { main!!.pause().stop().destroy(); main = null }
        }
        // With no cached logins, LoginActivity2 opens; fingerprint on plus one cached login gives
        // LoginActivity; the same flag with an empty list falls back to LoginActivity2.
        assertEquals(LoginActivity2::class.java.name, opened())
        LoginState.setFingerprintOn(true)
        LoginCacheStore.saveLoginCacheList(listOf(LoginCacheBean("stand-in", "demo", "", false)))
        assertEquals(LoginActivity::class.java.name, opened())
        LoginCacheStore.saveLoginCacheList(emptyList())
        assertEquals(LoginActivity2::class.java.name, opened())
    }

    @Test
    fun settlementOfTheLastTradingDayIsConfirmedOnce() {
        login(confirmed = false)
        val a = start()
        // The confirmation runs asynchronously and ends with the last weekday saved as the
        // confirmed day.
        assertTrue(waitFor { LoginCacheStore.getConfirmedTradingDay() == lastWeekday() })
        assertTrue(waitFor { shadowOf(a).peekNextStartedActivity() != null })
        assertEquals(SettlementActivity::class.java.name, a.next())
        main!!.pause().stop().destroy()
        LoginCacheStore.setTradingDayConfirmed(true)
        // With the flag set, a second start opens nothing; waitFor(10) with a condition that never
        // holds just idles for about half a second.
        assertNull(start().also { waitFor(10) { false } }.next())
    }

    @Test
    fun favouritesAreMatchedToTheContracts() {
        contracts()
        login()
        start()
        assertTrue(waitFor { ExchangeCache2.getOptionalContracts() != null })
        // The mapping shows main-continuous copies by product code and other contracts by contract
        // code plus their flag digit, so "rb27050" is rb2705 with flag 0 and "cu" is a
        // main-continuous copy.
        assertEquals(listOf("rb27050", "cu" ), ExchangeCache2.getOptionalContracts()!!.map {
            if (it.isMainConnection == 1) it.productCode else it.contractCode + it.isMainConnection
        })
    }

    @Test
    fun contractsAreReloadedWithMainContinuousCopies() {
        login()
        start()
        assertTrue(waitFor { !ExchangeCache2.getContracts().isNullOrEmpty() })
        val all = ExchangeCache2.getContracts()!!
        // Every main contract that is not itself a copy gets exactly one copy with
        // isMainConnection 1, so the two counts match.
        assertEquals(all.count { it.isMain == 1 && it.isMainConnection == 0 }, all.count { it.isMainConnection == 1 })
        assertTrue(ExchangeCache2.getExchangeContractMap()!!["SHFE"]!!.isNotEmpty())
    }

    @Test
    fun unreadMessagesShowTheBadge() {
        login()
        val a = start()
        assertTrue(waitFor { a.bindingView.Y2.dot.visibility == View.VISIBLE })
        // The unread count is kept in Hawk as the string "2", not as a number.
        assertEquals("2", Hawk.get<String>("messageCount"))
    }

    @Test
    fun contractDrawerJumpsToTheTappedTab() {
        login()
        val a = start()
        // Clicking S2 fills the two drawer lists, V2 on the left and T2 on the right, each with
        // DrawerAdapter rows.
        click(a.bindingView.S2)
        val left = a.bindingView.V2.adapter as DrawerAdapter
        val right = a.bindingView.T2.adapter as DrawerAdapter
        // The second left row is selected, which matches the starting tab at index 1.
        assertEquals(listOf(false, true), left.data.map { it.select })
        right.getOnItemClickListener()!!.onItemClick(right, a.bindingView.T2, 1)
        // Right-hand row 1 maps to tab 3, after the two left-hand rows, and clears every left
        // selection.
        assertEquals(3, a.bindingView.k3.currentItem)
        assertEquals(listOf(false, false), left.data.map { it.select })
        assertEquals(listOf(false, true, false), right.data.map { it.select })
        // Tapping a left row selects its tab (row 0 gives tab 0) and clears the right list in
        // turn.
        left.getOnItemClickListener()!!.onItemClick(left, a.bindingView.V2, 0)
        assertEquals(0, a.bindingView.k3.currentItem)
        assertFalse(right.data.any { it.select })
    }

    @Test
    fun sideMenuEntriesOpenTheirScreens() {
        // These entries open their screens even when logged out.
        fun open(a: MainActivity) = with(a.bindingView) { listOf(f3 to ContractSelectActivity::class.java,
            g3 to SettingsActivity2::class.java, Z2 to WarningSettingsActivity::class.java, K2 to DeviceTokenActivity::class.java) }
        // These entries open nothing without a session and open their screens once logged in.
        fun loginOnly(a: MainActivity) = with(a.bindingView) { listOf(L2 to IdentityVerifyActivity::class.java,
            Y2 to MessageListActivity::class.java, b3 to TabPagerActivity::class.java, O2 to TradeOrderActivity2::class.java,
            l3 to WarningListActivity2::class.java) }
        var a = start()
        // Logged out, start() first opens the login screen, and that start is consumed here so the
        // loops below see only clicks.
        a.next() // the login gate
        for ((view, cls) in open(a)) { click(view); assertEquals(cls.name, a.next()) }
        for ((view, _) in loginOnly(a)) { click(view); assertNull(a.next()) }
        click(a.bindingView.Q2)
        // While logged out, Q2 shows only a toast.
        assertEquals(a.getString(R.string.S0), ShadowToast.getTextOfLatestToast())
        main!!.pause().stop().destroy()

        login()
        a = start()
        // The logged-in half clicks d3 before it tries the entries.
        click(a.bindingView.d3)
        for ((view, cls) in loginOnly(a)) { click(view); assertEquals(cls.name, a.next()) }
    }

    @Test
    fun paymentPageOpensWithTheToken() {
        login()
        // The link is built from the server URL so the started intent can be compared exactly.
        LoginState.setPaymentLink(server.url + "pay")
        val a = start()
        click(a.bindingView.M2)
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The session token is appended as a query parameter to the configured link.
        assertEquals(server.url + "pay?token=" + LoginCacheStore.getToken(), intent.dataString)
    }

    @Test
    fun klineButtonOpensTheCurrentTabsFirstProduct() {
        contracts()
        login()
        val a = start()
        click(a.bindingView.a3)
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(KlineActivity::class.java.name, intent.component?.className)
        // The button passes type 2, index 3 and a main-continuous bean as extras.
        assertEquals(2, intent.getIntExtra("type", -1))
        assertEquals(3, intent.getIntExtra("index", -1))
        val bean = intent.getParcelableExtra<ExchangeBean>("bean")!!
        assertEquals(1, bean.isMainConnection)
    }

    @Test
    fun refreshSpinsForTwoSecondsAndReloads() {
        login()
        val a = start()
        waitFor { !ExchangeCache2.getContracts().isNullOrEmpty() }
        // Clearing the product list first makes the reload observable.
        ExchangeCache2.saveProductList(null)
        click(a.bindingView.c3)
        // The button stays disabled while the refresh is running.
        assertFalse(a.bindingView.c3.isEnabled)
        assertTrue(waitFor { !ExchangeCache2.getContracts().isNullOrEmpty() })
        // The isAllContract flag is cleared in Hawk once the reload finishes.
        assertTrue(waitFor { !Hawk.get("isAllContract", false) })
        // Moving the looper clock forward 2000 ms runs the delayed re-enable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertTrue(a.bindingView.c3.isEnabled)
    }

    @Test
    fun logoutEndsTheSessionAndOpensLogin() {
        login()
        val a = start()
        val token = LoginCacheStore.getToken()
        click(a.bindingView.X2)
        // A Kotlin by-lazy property is backed by a private field named after it plus "$delegate";
        // reflection reads that Lazy and .value returns the pop window that the X2 click created.
        val pop = MainActivity::class.java.getDeclaredField("logoutPopWindow\$delegate").apply { isAccessible = true }
            .get(a).let { (it as Lazy<*>).value as DefaultPopWindow }
        click(pop.findViewById(R.id.btn_confirm))
        assertTrue(waitFor { shadowOf(a).peekNextStartedActivity() != null })
        assertEquals(LoginActivity2::class.java.name, a.next())
        // Logout clears the local token to "" and makes the server forget the session, so the old
        // token no longer resolves to a user.
        assertEquals("", LoginCacheStore.getToken())
        assertNull(server.desk.user(token))
    }

    @Test
    fun clearDataRestartsTheApp() {
        login()
        val a = start()
        click(a.bindingView.N2)
        // The exit pop window is read through its lazy delegate, the same way as in the logout
        // test.
        val pop = MainActivity::class.java.getDeclaredField("exitPopWindow\$delegate").apply { isAccessible = true }
            .get(a).let { (it as Lazy<*>).value as DefaultPopWindow }
        click(pop.findViewById(R.id.btn_confirm))
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, intent.component?.className)
        // Masking with the two flags ignores any other flags and requires both of these to be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
        assertEquals("", LoginCacheStore.getToken())
        assertNull(ExchangeCache2.getExchangeList())
        assertTrue(a.isFinishing)
    }

    @Test
    fun backTwiceWithinTwoSecondsExitsLaterOnlyToastsAgain() {
        login()
        val a = start()
        a.onBackPressedDispatcher.onBackPressed(); idle()
        assertEquals(a.getString(R.string.X9), ShadowToast.getTextOfLatestToast())
        // A real sleep is needed because idling the looper does not move the wall clock that the
        // screen compares.
        Thread.sleep(2000) // the screen measures the interval with System.currentTimeMillis
        ShadowToast.reset()
        // More than two seconds after the first press, this press only shows the toast again.
        a.onBackPressedDispatcher.onBackPressed(); idle()
        assertEquals(a.getString(R.string.X9), ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        // A second press inside the two-second window finishes the activity.
        a.onBackPressedDispatcher.onBackPressed(); idle()
        assertTrue(a.isFinishing)
    }

    /** Job 2.18: on stop the stores are written (on a thread of their own), so a fresh load reads the changes back. */
    @Test
    fun storesAreSavedOnStop() {
        login()
        start()
        // One entry goes into each of five stores, keyed so each one can be found again after
        // reloading.
        MarketDataCache.putMarketData("rb2705", MarketWsDataBean(QuoteBean("rb2705", lp = 1234.5)))
        PositionCache.put("10001", Trade3003Bean().apply { orderId = "C-kept" })
        WarningCache.saveWarning("warning_kept", WarningBean("warning_kept", "rb2705", "Rebar"))
        SpHelper2.put("10001", Trade3000Bean().apply { delegateId = "D-kept" })
        TradeLogStore.addLog("demo", TradeLogBean("2026-01-02", TradeLogBean.LogBean(0).apply { content = "log-kept" }))
        main!!.pause().stop().destroy()
        main = null
        // The keys are Hawk keys, and the values are texts that each saved entry must contain.
        val saved = mapOf("marketData" to "1234.5", "conditionOrders" to "C-kept", "warnings" to "warning_kept",
            "push3000" to "D-kept", "tradeLogs" to "log-kept")
        // The writes run on their own thread, so the test polls instead of reading right after
        // destroy.
        assertTrue(waitFor { saved.all { (key, text) -> Hawk.get(key, "").contains(text) } })
        // Unloading drops the in-memory copies, so the reads below have to load from Hawk.
        MarketDataCache.unload()
        PositionCache.unload()
        WarningCache.unload()
        assertEquals(1234.5, MarketDataCache.getMarketData("rb2705")!!.data!!.lp, 0.0)
        assertEquals("C-kept", PositionCache.getList().single { it.orderId == "C-kept" }.orderId)
        assertEquals("warning_kept", WarningCache.getWarnings(LoginCacheStore.currentAccountKey()).single().warnId)
        // The entry was written through SpHelper2 and is read back through
        // AlertStore.loadOrderStatus under the same key "10001".
        assertEquals("D-kept", AlertStore.loadOrderStatus()["10001"]!!.single().delegateId)
    }
}
