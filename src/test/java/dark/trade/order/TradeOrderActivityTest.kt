/*
 * Tests TradeOrderActivity under Robolectric against a StubServer started through
 * AccountTestSupport. The list shows PositionCache rows by state and rereads them on a
 * Trade3003WsEvent. The quote socket feeds the form's last price, placing and editing go through
 * the keypad and the defaultPopWindow summary, and the confirm rules are read back from toasts.
 * One controller is built per test instance and set up inside each test; MainActivity is built
 * only when a test needs the logged-in sockets. tearDown destroys the screens, closes both
 * sockets, stops the server, waits for stores, and clears the login and the position, exchange and
 * market caches.
 */
package dark.trade.order

import android.content.Intent
import android.os.Looper
import android.view.View
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.app.PositionCache
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.MarketWsDataBean
import com.zdfutures.www.bean.Trade3003Bean
import com.zdfutures.www.event.MarketWsEvent
import com.zdfutures.www.event.Trade3003WsEvent
import com.zdfutures.www.webSocket.FuturesSocket
import com.zdfutures.www.webSocket.SpotSocket
import dark.trade.order.AccountTestSupport.toast
import dark.trade.order.AccountTestSupport.waitFor
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.StubServer
import java.time.Duration

/** The other condition-order copy (jobs 10.1–10.5): it lists the triggered orders (state 1) and relists on a 3003 push. */
@RunWith(RobolectricTestRunner::class)
class TradeOrderActivityTest {
    /**
     * Built here but only created when a test calls setup(). tearDown pauses it inside runCatching
     * because a test such as livePriceOfTheChosenContract already ends with it paused.
     */
    private val screen = Robolectric.buildActivity(TradeOrderActivity::class.java)
    /**
     * Set only by tests that need MainActivity, hence the safe calls in tearDown.
     */
    private var main: ActivityController<MainActivity>? = null
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        Hawk.init(RuntimeEnvironment.getApplication()).build()
        server = AccountTestSupport.startServer()
        ExchangeCache.put("rb27050", ExchangeBean().apply { contractCode = "rb2705"; contractName = "rb2705"; tickSize = "1" })
    }

    @After
    fun tearDown() {
        runCatching { screen.pause() }
        screen.stop().destroy()
        main?.pause()?.stop()?.destroy()
        SpotSocket.getInstance().close()
        FuturesSocket.getInstance().close()
        server.stop()
        AccountTestSupport.awaitStoresSaved()
        LoginCacheStore.clearCurrentUser()
        PositionCache.clear()
        ExchangeCache.clear()
        MarketDataCache.unload()
    }

    /**
     * Stores a row under key 10001 with only orderId and state set. A row with state 1 is listed;
     * state 0 is not.
     */
    private fun order(id: String, state: Int) = PositionCache.put("10001", Trade3003Bean().apply { orderId = id; this.state = state })

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private val TradeOrderActivity.form get() = conditionPopWindow.getBinding()
    private fun TradeOrderActivity.key(id: Int) = keyboardPopWindow.findViewById<View>(id).performClick().also { idle() }
    /**
     * The current last price of rb2705 read straight from the server's quote desk, to compare
     * against what the screen holds.
     */
    private fun lp() = server.desk.quote("rb2705")!!.getDoubleValue("lp")

    /** The new-order entry, then the picker (type 2) answering 333 while the screen is paused, as on a phone. */
    private fun newOrderFor(a: TradeOrderActivity) {
        a.findViewById<View>(R.id.d).performClick()
        a.form.t3.performClick()
        val pick = shadowOf(a).nextStartedActivity
        assertEquals(ContractSelectActivity::class.java.name, pick.component!!.className)
        assertEquals(2, pick.getIntExtra("type", 0))
        // The result is delivered while the screen is paused. Both asserts follow the resume, so
        // they also cover anything the screen does with the new contract on resume.
        screen.pause()
        shadowOf(a).receiveResult(pick, 333, Intent().putExtra("bean", ExchangeBean().apply { contractCode = "rb2705"; contractShortCode = "RB705" } as java.io.Serializable))
        screen.resume()
        assertEquals("rb2705", a.contractCode)
        // The form shows the bean's contractShortCode, not its contractCode.
        assertEquals("RB705", a.form.tvContractName.text.toString())
    }

    private fun tapRow(a: TradeOrderActivity, orderId: String) {
        idle()
        val row = a.adapter.data.indexOfFirst { it.orderId == orderId }
        a.bindingView.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.performClick(); idle()
        assertEquals(orderId, a.orderBean!!.orderId)
    }

    /**
     * Confirm, then the summary popup's btn_confirm, which sends the place or the modify.
     */
    private fun confirmSummary(a: TradeOrderActivity) {
        a.form.confirmButton.performClick(); idle()
        a.defaultPopWindow.findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun listsTriggeredOrdersAndRelistsOnPush() {
        // C1 is untriggered (0) and C2 triggered (1), so at first only C2 is listed.
        order("C1", 0); order("C2", 1)
        val a = screen.setup().get()
        assertEquals(listOf("C2"), a.adapter.data.map { it.orderId })
        // Changing C1 in the cache alone leaves the list as it was. The posted Trade3003WsEvent
        // carries no data and makes the screen reread PositionCache.
        order("C1", 1)
        EventBus.getDefault().post(Trade3003WsEvent())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("C1", "C2"), a.adapter.data.map { it.orderId }.toSet())
    }

    /** 10.2: not yet connected, the subscription retries after 5 s; quotes then show; "8" on pause stops them. */
    @Test
    fun livePriceOfTheChosenContract() {
        val socket = SpotSocket.getInstance()
        // Forwards each quote frame from the socket as a MarketWsEvent on the default bus.
        socket.setListener(object : SpotSocket.Listener { // as MainActivity does
            override fun onMessage(bean: MarketWsDataBean) { EventBus.getDefault().post(MarketWsEvent(bean)) }
            override fun onOpen() {}
            override fun onClose() {}
        })
        val a = screen.setup().get()
        newOrderFor(a)
        // The socket connects only after the contract is chosen, so the screen's first
        // subscription attempt finds it not yet connected.
        socket.connect()
        waitFor { socket.webSocket.get() }
        // Advances the main looper's clock by 5 seconds, running the delayed retry without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor { a.lastPrice == lp() }
        assertEquals(a.lastPrice.toInt().toString(), a.form.tvLastPrice.text.toString())
        val first = lp()
        // Ticks the desk until the last price actually changes, so the next wait cannot pass on
        // the old value.
        while (lp() == first) server.desk.tick()
        waitFor { a.lastPrice == lp() && a.form.tvLastPrice.text.toString() == lp().toInt().toString() }
        screen.pause()
        Thread.sleep(200) // the "8" reaches the server
        val shown = lp()
        while (lp() == shown) server.desk.tick()
        Thread.sleep(300); idle()
        // After the pause the server price moves on, but the cached last price stays at the value
        // seen before pausing. A delta of 0.0 demands the exact value.
        assertEquals(shown, MarketDataCache.getMarketData("rb2705")!!.data!!.lp, 0.0)
    }

    /**
     * 10.3: a buy, 1 lot, triggered at or above two ticks under the last price, is placed; the list keeps showing only
     * triggered orders and gains it when a quote crosses the trigger. 10.4: editing the row fills the form; 10.5 and a
     * modify: the server refuses to change a triggered order, its message shows and the progress dialog closes.
     */
    @Test
    fun placesAnOrderThatTriggersAndEditsTheRow() {
        // Logs in and starts MainActivity, then waits until the quote socket is open before the
        // order screen is set up.
        AccountTestSupport.login()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { SpotSocket.getInstance().webSocket.get() }
        val a = screen.setup().get()
        newOrderFor(a)
        waitFor { a.lastPrice > 0 }
        a.form.quantityBox.performClick(); a.key(R.id.key_plus)
        // Two − presses from an empty trigger field: the first gives last minus one tick, the
        // second another tick, so 3512 becomes 3510.
        a.form.triggerPriceBox.performClick(); a.key(R.id.key_minus); a.key(R.id.key_minus)
        assertEquals(a.lastPrice - 2, a.form.triggerPriceInput.text.toString().toDouble(), 0.0)
        confirmSummary(a)
        // A successful place clears contractCode, and the server's order comes in as state 0.
        waitFor { a.contractCode == "" && PositionCache.getList().any { it.contractCode == "rb2705" && it.state == 0 } }
        val placed = PositionCache.getList().single { it.contractCode == "rb2705" }
        assertEquals("B", placed.direction)
        // A state 0 order is not listed yet.
        assertTrue(a.adapter.data.none { it.orderId == placed.orderId })
        // After one desk tick, the new row must appear in the list.
        server.desk.tick()
        waitFor { a.adapter.data.any { it.orderId == placed.orderId } }

        tapRow(a, placed.orderId)
        a.tabPopWindow.findViewById<View>(R.id.btn_edit).performClick(); idle()
        assertEquals(placed.contractName, a.form.tvContractName.text.toString())
        // The form is expected to hold direction 1 for this B order.
        assertEquals(1, a.conditionPopWindow.direction)
        assertEquals("1", a.form.volumeInput.text.toString())
        assertEquals(placed.orderId, a.editOrderId)
        a.form.triggerPriceBox.performClick(); a.key(R.id.key_plus)
        confirmSummary(a)
        // The server's refusal text is shown as given, for both the modify and the cancel.
        val refused = "The order is no longer pending"
        waitFor { toast() == refused && !ShadowDialog.getLatestDialog().isShowing }

        // Resetting keeps the modify's identical toast from satisfying the cancel's wait.
        ShadowToast.reset()
        tapRow(a, placed.orderId)
        a.tabPopWindow.findViewById<View>(R.id.btn_cancel_order).performClick()
        waitFor { toast() == refused && !ShadowDialog.getLatestDialog().isShowing }
        // The refused cancel leaves the row listed.
        assertTrue(a.adapter.data.any { it.orderId == placed.orderId })
    }

    /** Each confirm rule's message (no lots check); the keypad's first ± is one tick off the last price, − floors at 0.0. */
    @Test
    fun confirmRulesAndKeypad() {
        val a = screen.setup().get()
        fun s(id: Int) = a.getString(id)
        fun confirm(): String? { a.form.confirmButton.performClick(); idle(); return toast() }
        assertEquals(s(R.string.toast_select_contract), confirm())
        a.contractCode = "rb2705"; a.lastPrice = 3500.0
        assertEquals(s(R.string.toast_enter_trigger_price), confirm())
        // The tick message is strings h5 and J0 around the tick size of 1.
        val tick = s(R.string.h5) + "1" + s(R.string.J0)
        a.form.triggerPriceInput.text = "3500.5"
        assertEquals(tick, confirm())
        a.form.triggerPriceInput.text = "3500"; a.form.orderPriceInput.text = "3500.5"
        assertEquals(tick, confirm())
        // An empty order price raises no message here, and there is no lots rule, so the stop
        // prices are checked next.
        a.form.orderPriceInput.text = ""
        a.conditionPopWindow.isStopProfitLossEnabled = true
        a.form.stopLossInput.text = "3500"
        // With the last price at 3500, a stop loss of 3500 gives m0 under the default direction
        // and n0 under direction 2. A take profit of 3500 gives p0 under direction 2 and o0 under
        // direction 1.
        assertEquals(s(R.string.m0), confirm())
        a.conditionPopWindow.direction = 2
        assertEquals(s(R.string.n0), confirm())
        a.form.stopLossInput.text = ""; a.form.stopProfitInput.text = "3500"
        assertEquals(s(R.string.p0), confirm())
        a.conditionPopWindow.direction = 1
        assertEquals(s(R.string.o0), confirm())
        // A take profit of 3501 with direction 1 passes, so the summary popup opens instead of a
        // toast.
        a.form.stopProfitInput.text = "3501"
        confirm()
        assertTrue(a.defaultPopWindow.isShowing)

        a.form.triggerPriceBox.performClick(); a.key(R.id.key_plus)
        // The field and the last price both hold 3500, and + gives 3501.00, shown with two
        // decimals on this screen.
        assertEquals("3501.00", a.form.triggerPriceInput.text.toString())
        // With the buffer emptied, − starts from the last price 3500 and gives 3499.00.
        a.triggerPriceBuffer.setLength(0); a.key(R.id.key_minus)
        assertEquals("3499.00", a.form.triggerPriceInput.text.toString())
        a.triggerPriceBuffer.setLength(0); a.triggerPriceBuffer.append("0.5"); a.key(R.id.key_minus)
        assertEquals("0.0", a.form.triggerPriceInput.text.toString())
    }
}
