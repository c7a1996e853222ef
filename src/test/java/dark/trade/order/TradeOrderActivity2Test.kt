/*
 * Drives TradeOrderActivity2 under Robolectric against a StubServer. Each test logs in through
 * ApiClient, opens the screen either from MainActivity's side menu or directly, and then works the
 * condition-order form through its keypad popup and its confirm popups. Order rows arrive
 * asynchronously, so the checks poll the adapter or PositionCache with waitFor, which keeps idling
 * the main looper between tries. setUp prepares Hawk, a fresh default EventBus and an
 * ExchangeCache entry for rb2705. tearDown destroys every built screen in reverse order, closes
 * both sockets, waits for stores to save, clears the login and the caches, and stops the server.
 */
package dark.trade.order

import android.content.Intent
import android.os.Looper
import android.view.View
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.PositionCache
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.ToastUtils
import com.zdfutures.www.webSocket.FuturesSocket
import com.zdfutures.www.webSocket.SpotSocket
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast
import stub.StubServer

/** Condition orders (jobs 9.1–9.5) from the side menu, against the stand-in server; 3003 pushes come over the trade socket. */
@RunWith(RobolectricTestRunner::class)
class TradeOrderActivity2Test {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    /**
     * Every controller a test builds, kept in build order so tearDown can destroy them newest
     * first.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        Hawk.init(app).build()
        // A main-thread post cut off by the previous test's end leaves the shared bus's poster marked busy, so that
        // no later main-thread event is delivered: each test starts with a new default bus.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        server = StubServer.start(tickMillis = 0)
        server.pointApp()
        // The keypad expectations below, such as lastPrice + 1 and lastPrice - 1, assume this tick
        // size of 1 for rb2705.
        ExchangeCache.put("rb27050", ExchangeBean().apply { contractCode = "rb2705"; contractName = "rb2705"; tickSize = "1" })
    }

    @After
    fun tearDown() {
        // Reverse order destroys TradeOrderActivity2 before the MainActivity that opened it.
        // runCatching keeps one failing teardown from skipping the rest, including the socket,
        // cache and server cleanup that follows.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        SpotSocket.getInstance().close()
        FuturesSocket.getInstance().close()
        // Waits for pending store writes to finish before the current user and the caches below
        // are cleared.
        AccountTestSupport.awaitStoresSaved()
        LoginCacheStore.clearCurrentUser()
        PositionCache.clear()
        ExchangeCache.clear()
        server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls cond for up to 5 seconds, idling the main looper and sleeping 20 ms between tries so
     * that callbacks posted to the main thread can run. On timeout, check throws
     * IllegalStateException carrying the given label.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            idle()
            Thread.sleep(20)
        }
    }

    private fun api() = ApiClient.getApiService(app)

    /**
     * Logs in through the API and saves the returned user with LoginCacheStore. tearDown clears
     * that user again.
     */
    private fun login() = runBlocking {
        LoginCacheStore.saveUser(api().login(mapOf("loginName" to "demo", "password" to "Demo1234", "loginSource" to "APP", "mac" to "")).data)
    }

    /** Logged in: MainActivity opens the trade socket; its side menu's condition-order entry opens the list. */
    private fun openFromMenu(): TradeOrderActivity2 {
        // The MainActivity controller joins screens before the menu click, so it is torn down even
        // if an assertion below fails.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { screens += it }.get()
        main.findViewById<View>(R.id.r1).performClick()
        // Robolectric records the started intent instead of launching it. That same intent then
        // builds TradeOrderActivity2, so any extras the menu put on it reach the screen.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(TradeOrderActivity2::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(TradeOrderActivity2::class.java, intent).setup().also { screens += it }.get()
    }

    /**
     * Builds the screen with no intent and with no MainActivity behind it.
     */
    private fun direct() = Robolectric.buildActivity(TradeOrderActivity2::class.java).setup().also { screens += it }.get()

    /**
     * Clicks one keypad key, then idles so the key's change to the focused input is applied before
     * the caller asserts on it.
     */
    private fun TradeOrderActivity2.key(id: Int) = keyboardPopWindow.findViewById<View>(id).performClick().also { idle() }
    private val TradeOrderActivity2.form get() = conditionPopWindow.getBinding()

    /**
     * Taps the contract field and checks that it launches ContractSelectActivity with extra type
     * 2. It then feeds back result code 333 with an ExchangeBean for code. Waiting for lastPrice
     * above 0 means a quote for that contract has reached the screen.
     */
    private fun pickContract(a: TradeOrderActivity2, code: String = "rb2705") {
        a.form.t3.performClick()
        val pick = shadowOf(a).nextStartedActivity
        assertEquals(ContractSelectActivity::class.java.name, pick.component!!.className)
        assertEquals(2, pick.extras!!.getInt("type"))
        val bean = ExchangeBean().apply { contractCode = code; contractName = code }
        shadowOf(a).receiveResult(pick, 333, Intent().putExtra("bean", bean as java.io.Serializable))
        waitFor("quote of $code") { a.lastPrice > 0 }
    }

    /**
     * Idles first so the RecyclerView has laid out the latest rows; otherwise
     * findViewHolderForAdapterPosition returns null and the !! throws. The order is then located
     * by orderId, and its row is clicked so that it becomes selectedOrder.
     */
    private fun tapRow(a: TradeOrderActivity2, orderId: String) {
        idle()
        val row = a.adapter.data.indexOfFirst { it.orderId == orderId }
        a.bindingView.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.performClick(); idle()
        assertEquals(orderId, a.selectedOrder!!.orderId)
    }

    @Test
    fun listsPlacesModifiesAndCancelsConditionOrders() {
        login()
        // Places a 2-lot order with trigger price 3000 straight through the API before the screen
        // opens, so it can only show up through the listing.
        runBlocking { api().placeOrder(mapOf("contractId" to "rb2705", "direction" to "S", "volume" to "2", "orderType" to "M",
            "orderPrice" to 0, "triggerPrice" to "3000", "triggerCondition" to 2, "timeConditionType" to 0)) }
        val a = openFromMenu()
        // 9.1: the pending order comes with the 3003 snapshot
        waitFor("listed") { a.adapter.data.size == 1 }
        assertEquals("3000", a.adapter.data[0].triggerPrice)

        // 9.2: a new buy order, 1 lot, trigger one tick above the last price, at market
        a.bindingView.btnNewOrder.performClick()
        pickContract(a)
        a.form.quantityBox.performClick(); a.key(R.id.key_plus)
        // With an empty trigger field, the first + starts from the last price. A last price of
        // 3512.0 therefore gives 3513, which is the expected lastPrice + 1 tick.
        a.form.triggerPriceBox.performClick(); a.key(R.id.key_plus)
        val trigger = a.form.triggerPriceInput.text.toString()
        assertEquals((a.lastPrice + 1).toInt().toString(), trigger)
        a.form.orderPriceBox.performClick(); a.key(R.id.key_market)
        // Confirm opens the summary popup; its btn_confirm is what sends the order.
        a.form.confirmButton.performClick(); idle()
        a.confirmPopWindow.findViewById<View>(R.id.btn_confirm).performClick()
        // The list reaches 2 rows only once the server's push includes the new order; the buy is
        // then told apart from the earlier order by direction B.
        waitFor("placed") { a.adapter.data.size == 2 }
        val placed = a.adapter.data.first { it.direction == "B" }
        assertEquals(trigger, placed.triggerPrice)
        // After a successful place, the screen's chosen contract code is reset to empty.
        assertEquals("", a.contractCode)

        // 9.3: edit the row: the step starts from its trigger price
        tapRow(a, placed.orderId)
        a.tabPopWindow.findViewById<View>(R.id.btn_edit).performClick(); idle()
        a.form.triggerPriceBox.performClick(); a.key(R.id.key_plus)
        a.form.confirmButton.performClick(); idle()
        a.confirmPopWindow.findViewById<View>(R.id.btn_confirm).performClick()
        // The edit form starts from the order's own trigger, so one + step turns, for example,
        // 3513 into 3514. The result is read from PositionCache rather than from the adapter rows.
        val raised = (trigger.toInt() + 1).toString()
        waitFor("modified") { PositionCache.getList().any { it.orderId == placed.orderId && it.triggerPrice == raised } }

        // 9.4: cancel removes the row
        tapRow(a, placed.orderId)
        a.tabPopWindow.findViewById<View>(R.id.btn_cancel_order).performClick()
        waitFor("cancelled") { a.adapter.data.none { it.orderId == placed.orderId } }
        // The latest toast must be the string resource b6.
        assertEquals(app.getString(R.string.b6), ShadowToast.getTextOfLatestToast())
        // Only the order placed through the API before the screen opened is left.
        assertEquals(1, a.adapter.data.size)
    }

    /** 9.5: closing the form clears the contract; the keypad's first − starts one tick under the last price, floors at 0.0. */
    @Test
    fun keypadStepsAndLeavingTheForm() {
        login()
        val a = openFromMenu()
        a.bindingView.btnNewOrder.performClick()
        pickContract(a)
        a.form.triggerPriceBox.performClick(); a.key(R.id.key_minus)
        // On an empty trigger field, − also starts from the last price. A last price of 3512.0
        // gives 3511.
        assertEquals((a.lastPrice - 1).toInt().toString(), a.form.triggerPriceInput.text.toString())
        // Writes 0.5 into the trigger buffer directly. One − step would give -0.5, which the
        // keypad shows as 0.0 instead.
        a.triggerPriceBuffer.setLength(0); a.triggerPriceBuffer.append("0.5"); a.key(R.id.key_minus)
        assertEquals("0.0", a.form.triggerPriceInput.text.toString())
        // Dismissing the form popup must reset both contract code fields to empty.
        a.conditionPopWindow.dismiss(); idle()
        assertEquals("", a.contractCode)
        assertEquals("", a.currentContractCode)
    }

    /** Editing a 2-lot order: the lots key steps from 2, and the changed order carries 3 lots. */
    @Test
    fun editingStepsTheOrdersOwnLots() {
        login()
        runBlocking { api().placeOrder(mapOf("contractId" to "rb2705", "direction" to "S", "volume" to "2", "orderType" to "M",
            "orderPrice" to 0, "triggerPrice" to "3000", "triggerCondition" to 2, "timeConditionType" to 0)) }
        val a = openFromMenu()
        waitFor("listed") { a.adapter.data.size == 1 }
        val id = a.adapter.data[0].orderId
        tapRow(a, id)
        a.tabPopWindow.findViewById<View>(R.id.btn_edit).performClick(); idle()
        // Edit fills the lots field from the order's 2 lots, so the + below yields 3 rather than
        // starting from 1.
        assertEquals("2", a.form.volumeInput.text.toString())
        a.form.quantityBox.performClick(); a.key(R.id.key_plus)
        assertEquals("3", a.form.volumeInput.text.toString())
        a.form.confirmButton.performClick(); idle()
        a.confirmPopWindow.findViewById<View>(R.id.btn_confirm).performClick()
        // volume is compared with the Double 3.0, the type the cached row holds it in.
        waitFor("modified") { PositionCache.getList().any { it.orderId == id && it.volume == 3.0 } }
    }

    /** A typed 0. in the take-profit or stop-loss box gives way to the last price on − or +; confirm then checks it. */
    @Test
    fun stopKeysOnATypedZeroStartFromTheLastPrice() {
        // i2705 has tick 0.5 and precision 1, so prices such as 3512.5 are shown with one decimal.
        ExchangeCache.put("i27050", ExchangeBean().apply { contractCode = "i2705"; contractName = "i2705"; tickSize = "0.5"; precisions = 1 })
        login()
        val a = openFromMenu()
        a.bindingView.btnNewOrder.performClick()
        pickContract(a, "i2705")
        // The text the stop boxes are expected to show: the last price formatted to one decimal.
        val last = ToastUtils.formatDecimal(a.lastPrice, 1)
        a.form.stopSwitch.performClick()
        // Typing 0 and . leaves 0. in the box. The − key then replaces it with the last price
        // rather than stepping down from zero.
        a.form.stopProfitBox.performClick(); a.key(R.id.key_0); a.key(R.id.key_dot); a.key(R.id.key_minus)
        assertEquals(last, a.form.stopProfitInput.text.toString())
        a.form.stopLossBox.performClick(); a.key(R.id.key_0); a.key(R.id.key_dot); a.key(R.id.key_plus)
        assertEquals(last, a.form.stopLossInput.text.toString())
        // Deletes the last price one character per key_delete press, leaving the box empty before
        // 0. is typed again.
        repeat(last.length) { a.key(R.id.key_delete) }
        a.key(R.id.key_0); a.key(R.id.key_dot); a.key(R.id.key_minus)
        assertEquals(last, a.form.stopLossInput.text.toString())
        a.form.quantityBox.performClick(); a.key(R.id.key_plus)
        a.form.triggerPriceBox.performClick(); a.key(R.id.key_plus)
        a.form.orderPriceBox.performClick(); a.key(R.id.key_market)
        a.form.confirmButton.performClick(); idle()
        // The stop loss equals the last price, which the buy rule refuses, so confirm stops at
        // toast_zsj_buy_invalid.
        assertEquals(app.getString(R.string.toast_zsj_buy_invalid), ShadowToast.getTextOfLatestToast())
    }

    /** Each confirm rule shows its message and stops before the summary. */
    @Test
    fun confirmRulesShowTheirMessages() {
        val a = direct()
        // Clicks confirm, idles, and returns the latest toast. Each rule is identified by the
        // message it leaves.
        fun confirm(): String { a.form.confirmButton.performClick(); idle(); return ShadowToast.getTextOfLatestToast().toString() }
        fun s(id: Int) = app.getString(id)
        assertEquals(s(R.string.toast_select_contract), confirm())
        // Sets the contract and last price directly instead of picking, so the later rules are
        // reached without a server quote.
        a.contractCode = "rb2705"; a.lastPrice = 3500.0
        assertEquals(s(R.string.toast_enter_trigger_price), confirm())
        // The tick message wraps the tick size of rb2705, which is 1, between a prefix and a
        // suffix string. 3500.5 is not a whole number of ticks, so it is refused; 3500 passes.
        val tick = s(R.string.toast_tick_size_prefix) + "1" + s(R.string.toast_tick_size_suffix)
        a.form.triggerPriceInput.text = "3500.5"
        assertEquals(tick, confirm())
        a.form.triggerPriceInput.text = "3500"
        assertEquals(s(R.string.toast_enter_order_price), confirm())
        a.form.orderPriceInput.text = "3500.5"
        assertEquals(tick, confirm())
        a.form.orderPriceInput.text = "3501"
        assertEquals(s(R.string.toast_enter_lots), confirm())
        // 0 lots is refused with the same message as an empty field.
        a.form.volumeInput.text = "0"
        assertEquals(s(R.string.toast_enter_lots), confirm())
        a.form.volumeInput.text = "1"
        a.conditionPopWindow.isStopProfitLossEnabled = true
        // With a last price of 3500 and the default direction, a stop loss of 3500 or a take
        // profit of 3500 is refused. Setting direction 2 switches the checks to the sell messages.
        a.form.stopLossInput.text = "3500"
        assertEquals(s(R.string.toast_zsj_buy_invalid), confirm())
        a.form.stopLossInput.text = ""; a.form.stopProfitInput.text = "3500"
        assertEquals(s(R.string.toast_zyj_buy_invalid), confirm())
        a.conditionPopWindow.direction = 2
        assertEquals(s(R.string.toast_zyj_sell_invalid), confirm())
        a.form.stopProfitInput.text = ""; a.form.stopLossInput.text = "3500"
        assertEquals(s(R.string.toast_zsj_sell_invalid), confirm())
        // With direction 2 and a last price of 3500, a stop loss of 3501 passes every rule.
        a.form.stopLossInput.text = "3501"
        confirm()
        // A non-empty summaryBuffer shows that confirm got past all the rules to the summary step.
        assertTrue(a.summaryBuffer.isNotEmpty())
    }

    /** X.1: a cancel answered -1 (session ended) opens the login form when quick login is off. */
    @Test
    fun cancelWithAnEndedSessionOpensTheLoginForm() {
        login()
        val a = direct()
        runBlocking { api().logout() } // logs out on the server
        a.cancelOrder("C1")
        // The cancel's answer arrives asynchronously, so the test polls. peekNextStartedActivity
        // leaves the recorded intent in place between polls.
        waitFor("login screen") { shadowOf(a).peekNextStartedActivity()?.component?.className == LoginActivity2::class.java.name }
    }
}
