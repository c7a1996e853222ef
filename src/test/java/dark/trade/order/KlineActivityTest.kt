/*
 * Exercises KlineActivity under Robolectric: opening it from MainActivity's K-line button, the
 * keypad's input rules, normal and stop orders sent to a StubServer, and the choice of chart
 * period. Prices go straight into MarketDataCache through quote(), or are copied from the server's
 * own quote by serverQuote() so that the screen and the server agree. Order tests log in through
 * loggedInServer(). They then poll the server's order list and the Trade3000WsEvent pushes with
 * idleUntil, which idles the main looper between checks. tearDown closes both socket singletons
 * and clears every cache and the stored periods, so no state carries over between tests.
 */
package dark.trade.order

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.KlinePeriodBean
import com.zdfutures.www.bean.MarketWsDataBean
import com.zdfutures.www.bean.QuoteBean
import com.zdfutures.www.event.Trade3000WsEvent
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.ToastUtils
import com.zdfutures.www.webSocket.FuturesSocket
import com.zdfutures.www.webSocket.SpotSocket
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.StubServer

/** KlineActivity: opened from MainActivity, its keypad rules, orders to the stand-in server, stop orders and periods. */
@RunWith(RobolectricTestRunner::class)
class KlineActivityTest {
    /**
     * Every screen built, in order of creation; tearDown destroys them newest first, so
     * KlineActivity goes before the MainActivity that started it.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()
    private var server: StubServer? = null
    /**
     * Filled by EventBus on the posting thread while the test polls it, so every access locks the
     * list.
     */
    private val pushes = mutableListOf<Trade3000WsEvent>()

    @Subscribe
    fun onOrder(event: Trade3000WsEvent) {
        synchronized(pushes) { pushes += event }
    }

    /**
     * tickSize, given as a string, sets the keypad step and precisions sets the decimals shown;
     * for example, i2709 gets a tick of "0.5" and 1 decimal.
     */
    private fun contract(code: String, product: String, tick: String, precisions: Int) = ExchangeBean().apply {
        contractCode = code; contractName = code; productCode = product; exchangeId = "SHFE"; exchangeCode = "SHFE"
        tickSize = tick; this.precisions = precisions
    }

    @After
    fun tearDown() {
        screens.reversed().forEach { it.pause().stop().destroy() }
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        FuturesSocket.getInstance().close()
        SpotSocket.getInstance().close()
        // Waits for pending store writes before the login and the caches are cleared under them.
        AccountTestSupport.awaitStoresSaved()
        LoginCacheStore.clearCurrentUser()
        ExchangeCache2.clear()
        ExchangeCache.clear()
        MarketDataCache.unload()
        Hawk.delete("klinePeriods")
        server?.stop()
    }

    /**
     * Checks the deadline before each round, so it fails with "timed out: what" after 5 seconds;
     * the 20 ms sleep gives server and socket threads time to run.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Opens MainActivity and taps its K-line button; returns the K-line screen it starts. */
    private fun klineFromMain(tab: Int = 0, type: Int = 0): KlineActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { screens += it }.get()
        // Switches the page without smooth scrolling, so the tab is current before the button is
        // clicked.
        main.bindingView.k3.setCurrentItem(tab, false)
        main.findViewById<android.view.View>(R.id.w5).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(KlineActivity::class.java.name, intent.component!!.className)
        // The defaults of 0 and -1 make a missing extra fail rather than match.
        assertEquals(listOf(3, type), listOf(intent.getIntExtra("index", 0), intent.getIntExtra("type", -1)))
        return kline(intent)
    }

    private fun kline(intent: Intent) = Robolectric.buildActivity(KlineActivity::class.java, intent).setup().also { screens += it }.get()

    /**
     * lp, ap1 and bp1 appear on screen as the last, ask 1 and bid 1 prices; the quote is stored in
     * MarketDataCache under code.
     */
    private fun quote(code: String, lp: Double, ap1: Double, bp1: Double, py: Int) =
        MarketDataCache.putMarketData(code, MarketWsDataBean(QuoteBean(code, lp, 0.0, py, ap1, bp1)))

    /**
     * Clicks the keys in order on the activity's keypad pop-up, so each key goes to whichever box
     * M3, E3 or a pop-up view last selected.
     */
    private fun KlineActivity.press(vararg keys: Int) = keys.forEach { getKeyboardPopWindow().findViewById<android.view.View>(it).performClick() }

    private fun KlineActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** 12.1: the K-line button opens the first contract of the current tab (an exchange's, type 3), showing its quote. */
    @Test
    fun klineButtonOpensTheFirstContractOfTheTab() {
        ExchangeCache2.setExchangeList(listOf(ExchangeBean().apply { exchangeCode = "SHFE"; exchangeId = "SHFE"; exchangeName = "Shanghai" }))
        ExchangeCache2.mergeContracts(listOf(contract("cu2706", "cu", "10", 0), contract("rb2705", "rb", "1", 0)))
        quote("cu2706", 78120.0, 78130.0, 78110.0, 0)
        val kline = klineFromMain(tab = 2, type = 3)
        val b = KlineActivity.getBinding(kline)
        assertEquals("cu2706", b.contractName.text.toString())
        assertEquals(listOf("78120", "78130", "78110"), listOf(b.lastPrice, b.askPrice, b.bidPrice).map { it.text.toString() })
        assertEquals("counter price: buy at ask 1, sell at bid 1", listOf("78130", "78110"), listOf(b.buyPriceText.text.toString(), b.sellPriceText.text.toString()))
    }

    /** 12.2: lots cap, decimals by precision, the first ± on an empty price, the tick floor and the shortcut keys. */
    @Test
    fun keypadRules() {
        // Tick 0.5 and one decimal, against a quote of last 800.0, ask 800.5 and bid 799.5.
        val bean = contract("i2709", "i", "0.5", 1)
        ExchangeCache.put("i27090", bean)
        quote("i2709", 800.0, 800.5, 799.5, 1)
        val kline = kline(Intent().putExtra("bean", bean as android.os.Parcelable))
        val b = KlineActivity.getBinding(kline)

        // M3 points the keypad at the lots box shoushu.
        b.M3.performClick()
        kline.press(R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6)
        assertEquals("lone 0 dropped, 5 characters at most", "12345", b.shoushu.text.toString())

        // E3 points the keypad at the price, which is held in bufferMainPrice.
        b.E3.performClick()
        kline.press(R.id.key_dot, R.id.key_7, R.id.key_dot, R.id.key_2, R.id.key_5, R.id.key_5)
        assertEquals("no leading point, one point, one decimal", "7.2", kline.bufferMainPrice.toString())
        assertEquals("7.2", b.buyPriceText.text.toString())
        // Clearing the buffer directly makes the next plus or minus act on an empty price.
        kline.bufferMainPrice.setLength(0)
        kline.press(R.id.key_plus)
        assertEquals("first + on an empty price: last + 1 tick", "800.5", kline.bufferMainPrice.toString())
        kline.bufferMainPrice.setLength(0)
        kline.press(R.id.key_minus)
        assertEquals("first - on an empty price: last - 1 tick", "799.5", kline.bufferMainPrice.toString())
        kline.bufferMainPrice.setLength(0)
        // 0.3 minus one 0.5 tick would be negative, so the price stops at zero, written with one
        // decimal.
        kline.press(R.id.key_0, R.id.key_dot, R.id.key_3, R.id.key_minus)
        assertEquals("under one tick gives 0.0", "0.0", kline.bufferMainPrice.toString())
        // A typed price leaves the price type at 7.
        assertEquals(7, KlineActivity.getPriceType(kline))

        kline.press(R.id.key_ask1)
        assertEquals(listOf(kline.getString(R.string.ask_price_label), "800.5"), listOf(b.priceInputText.text.toString(), b.buyPriceText.text.toString()))
        kline.press(R.id.key_bid1)
        assertEquals("799.5", b.sellPriceText.text.toString())
        kline.press(R.id.key_last)
        assertEquals(listOf(1, "800.0"), listOf(KlineActivity.getPriceType(kline), b.buyPriceText.text.toString()))
        kline.press(R.id.key_counter)
        assertEquals(listOf(3, "800.5", "799.5"), listOf(KlineActivity.getPriceType(kline), b.buyPriceText.text.toString(), b.sellPriceText.text.toString()))
        // Market price, type 0, shows the reset label instead of a number.
        kline.press(R.id.key_market)
        assertEquals(listOf(0, kline.getString(R.string.reset_price_zero_label)), listOf(KlineActivity.getPriceType(kline), b.buyPriceText.text.toString()))
    }

    /**
     * Stores the server in the field before logging in, so tearDown stops it even if the login
     * throws.
     */
    private fun loggedInServer(): StubServer {
        Hawk.init(RuntimeEnvironment.getApplication()).build()
        val s = StubServer.start(tickMillis = 0).also { server = it }
        s.pointApp()
        runBlocking {
            val api = ApiClient.getApiService(RuntimeEnvironment.getApplication())
            LoginCacheStore.saveUser(api.login(mapOf("loginName" to "demo", "password" to "Demo1234", "loginSource" to "APP", "mac" to "")).data)
        }
        return s
    }

    /**
     * Finds the account by the stored login token and copies its orders while holding the desk
     * lock, since server threads change that list.
     */
    private fun orders(s: StubServer) = s.desk.user(LoginCacheStore.getToken())!!.let { acc -> synchronized(s.desk) { acc.orders.toList() } }

    /**
     * Copies the server's quote into MarketDataCache so the prices on screen are the server's.
     */
    private fun serverQuote(s: StubServer, code: String) = s.desk.quote(code)!!.let {
        quote(code, it.getDoubleValue("lp"), it.getDoubleValue("ap1"), it.getDoubleValue("bp1"), it.getIntValue("py"))
    }

    /** 12.3: buy → confirm sends the order to the stand-in server, and its 3000 push comes back over the trade socket. */
    @Test
    fun placedOrderReachesTheServerAndItsPushComesBack() {
        val s = loggedInServer()
        EventBus.getDefault().register(this)
        ExchangeCache2.setExchangeList(listOf(ExchangeBean().apply { exchangeCode = "SHFE"; exchangeId = "SHFE"; exchangeName = "Shanghai" }))
        ExchangeCache2.mergeContracts(listOf(contract("rb2705", "rb", "1", 0)))
        // rb2705 is also the only optional contract, and tab 0, the default in klineFromMain,
        // opens it.
        ExchangeCache2.setOptionalContracts(listOf(contract("rb2705", "rb", "1", 0)))
        serverQuote(s, "rb2705")
        val kline = klineFromMain()
        // Waits for the first push, so the trade socket is up before the order goes out and the
        // order's own push can be matched.
        idleUntil("trade socket snapshot") { synchronized(pushes) { pushes.isNotEmpty() } }
        val b = KlineActivity.getBinding(kline)
        b.M3.performClick()
        kline.press(R.id.key_3)
        // Tapping the buy price opens the confirm pop-up for the 3 lots typed.
        b.buyPriceText.performClick()
        kline.confirmPopWindow.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        idleUntil("order on the server") { orders(s).isNotEmpty() }
        val order = orders(s).single()
        assertEquals(listOf("rb2705", "B", "3"), listOf(order.getString("contractCode"), order.getString("direction"), order.getString("volume")))
        // The push is matched to the order by delegateId.
        idleUntil("its 3000 push") { synchronized(pushes) { pushes.any { it.bean.delegateId == order.getString("delegateId") } } }
    }

    /** 12.4: the stop pop-up's lots and take-profit / stop-loss points become prices a tick apart from the order price. */
    @Test
    fun stopLossTakeProfitConfirmPlacesTheOrder() {
        val s = loggedInServer()
        val bean = contract("rb2705", "rb", "1", 0)
        ExchangeCache.put("rb27050", bean)
        serverQuote(s, "rb2705")
        val kline = kline(Intent().putExtra("bean", bean as android.os.Parcelable))
        // Sell side: each box in the pop-up is filled by selecting it and typing on the shared
        // keypad.
        KlineActivity.getBinding(kline).stopSellButton.performClick()
        val pop = KlineActivity.getLossUpPopWindow(kline).getBinding()
        pop.volumeView.performClick(); kline.press(R.id.key_2)
        pop.priceView.performClick(); kline.press(R.id.key_3, R.id.key_5, R.id.key_0, R.id.key_0)
        pop.takeProfitView.performClick(); kline.press(R.id.key_2, R.id.key_0)
        pop.stopLossView.performClick(); kline.press(R.id.key_1, R.id.key_0)
        assertEquals(listOf("2", "3500", "20", "10"), listOf(pop.volumeView, pop.priceView, pop.takeProfitView, pop.stopLossView).map { it.text.toString() })
        pop.confirmButton.performClick()
        idleUntil("stop order on the server") { orders(s).isNotEmpty() }
        val order = orders(s).single()
        // For a sell at 3500 with tick 1, a take-profit of 20 ticks gives 3500 - 20 = 3480 and a
        // stop-loss of 10 ticks gives 3500 + 10 = 3510.
        assertEquals(listOf("S", "2", 3500.0, 3480.0, 3510.0),
            listOf(order.getString("direction"), order.getString("volume"), order.getDoubleValue("limit"), order.getDoubleValue("stopProfit"), order.getDoubleValue("stopLoss")))
    }

    /** 12.4: the stop pop-up's price box steps one tick from the last price, when empty and when it holds a lone point. */
    @Test
    fun stopPopupPriceSteps() {
        val s = loggedInServer()
        val bean = contract("rb2705", "rb", "1", 0)
        ExchangeCache.put("rb27050", bean)
        serverQuote(s, "rb2705")
        val lp = s.desk.quote("rb2705")!!.getDoubleValue("lp")
        val kline = kline(Intent().putExtra("bean", bean as android.os.Parcelable))
        KlineActivity.getBinding(kline).stopSellButton.performClick()
        val pop = KlineActivity.getLossUpPopWindow(kline).getBinding()
        // Selects the price box and types the keys. Each result must be one tick from the last
        // price, not from the previous result, so every step starts from a fresh box.
        fun steps(vararg keys: Int): String { pop.priceView.performClick(); kline.press(*keys); return pop.priceView.text.toString() }
        // Zero decimals, matching the contract's precisions of 0.
        val up = ToastUtils.formatDecimal(lp + 1, 0)
        val down = ToastUtils.formatDecimal(lp - 1, 0)
        assertEquals(listOf(up, down, up, down), listOf(steps(R.id.key_plus), steps(R.id.key_minus), steps(R.id.key_dot, R.id.key_plus), steps(R.id.key_dot, R.id.key_minus)))
    }

    /** 12.5: a period tab, and one chosen in the "more" pop-up, become the period and mark their tab. */
    @Test
    fun periodChoice() {
        // Type 2 is labelled in minutes and type 4 as a day, so 1/2, 5/2 and 1/4 read 1m, 5m and
        // 1D. Only two of them get tabs; the third tab is the more tab.
        val periods = listOf(KlinePeriodBean(1, 2, true, false), KlinePeriodBean(5, 2, true, false), KlinePeriodBean(1, 4, true, false))
        LoginState.saveKlinePeriods(periods)
        val kline = kline(Intent().putExtra("bean", contract("rb2705", "rb", "1", 0) as android.os.Parcelable))
        val tabs = KlineActivity.getBinding(kline).periodTabs
        assertEquals(listOf("1m", "5m", "⋯"), (0 until 3).map { (tabs.getChildAt(it) as TextView).text.toString() })
        tabs.getChildAt(1).performClick()
        assertEquals(periods[1], kline.period)
        tabs.getChildAt(2).performClick()
        // Calls the more pop-up's listener directly instead of clicking a row in it.
        KlinePeriodListener(kline).onPeriodSelected(periods[2])
        assertEquals(periods[2], kline.period)
        // The more tab takes the label of the chosen period.
        assertEquals("1D", (tabs.getChildAt(2) as TextView).text.toString())
        assertTrue(KlineActivity.getBinding(kline).peekText.text.startsWith("1D"))
    }
}
