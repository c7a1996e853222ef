/*
 * Tests the screen that changes one side of a take-profit/stop-loss pair. It is opened by an
 * intent carrying the contract bean, the order id, the side (0 take-profit, 1 stop-loss) and a
 * time condition. setUp caches the contract under key rb27050 with tick 1 and 0 decimals, which
 * the keypad's price steps rely on. Helpers press the screen's keypad keys, type digit strings and
 * answer its confirm pop-up, idling the main looper after each press. The first test places a real
 * order through a StubServer and changes each side in turn. The second needs no server and checks
 * the keypad and price-type rules against a cached quote.
 */
package dark.trade.order

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.app.OrderCache
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.MarketWsDataBean
import com.zdfutures.www.bean.QuoteBean
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.webSocket.FuturesSocket
import com.zdfutures.www.webSocket.SpotSocket
import dark.trade.order.AccountTestSupport.toast
import dark.trade.order.AccountTestSupport.waitFor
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
import org.robolectric.shadows.ShadowDialog
import stub.StubServer

/** The stop-profit/stop-loss change screen (jobs 11.1–11.2), started by the host with its four extras. */
@RunWith(RobolectricTestRunner::class)
class CloseOrderDialogTest {
    private val app = RuntimeEnvironment.getApplication()
    private val screens = mutableListOf<ActivityController<*>>()
    private var server: StubServer? = null

    @Before
    fun setUp() {
        Hawk.init(app).build()
        ExchangeCache.put("rb27050", ExchangeBean().apply { contractCode = "rb2705"; tickSize = "1"; precisions = 0 })
    }

    @After
    fun tearDown() {
        // Closed newest first, each inside runCatching, so a screen that has already finished does
        // not stop the rest of the cleanup.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        SpotSocket.getInstance().close()
        FuturesSocket.getInstance().close()
        server?.stop()
        // Waits for the saving threads started by onStop before the caches below are cleared, so a
        // late write cannot land in the next test.
        AccountTestSupport.awaitStoresSaved()
        LoginCacheStore.clearCurrentUser()
        OrderCache.clear()
        ExchangeCache.clear()
        MarketDataCache.unload()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(orderId: String, type: Int): CloseOrderDialog {
        val intent = Intent(app, CloseOrderDialog::class.java)
            .putExtra("bean", ExchangeBean().apply { contractCode = "rb2705" } as java.io.Serializable)
            .putExtra("orderId", orderId).putExtra("type", type).putExtra("timeConditionType", 2)
        return Robolectric.buildActivity(CloseOrderDialog::class.java, intent).setup().also { screens += it }.get()
    }

    private fun CloseOrderDialog.keys(vararg ids: Int) = ids.forEach { keyboardPopWindow.findViewById<View>(it).performClick(); idle() }
    private val digits = listOf(R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9)
    /**
     * Maps each character of the decimal text to its key id; for example, 3530 presses key_3,
     * key_5, key_3 and key_0. Only non-negative integers may be passed, since a sign or dot has no
     * entry in digits.
     */
    private fun CloseOrderDialog.type(text: Any) = keys(*text.toString().map { digits[it - '0'] }.toIntArray())
    private fun CloseOrderDialog.radio(id: Int) = binding.radioGroup.findViewById<RadioButton>(id)
    private fun CloseOrderDialog.popButton(id: Int) = confirmPopWindow.findViewById<View>(id).performClick().also { idle() }

    /**
     * 11.1: a filled buy left a take-profit/stop-loss pair; changing the take-profit side keeps the stop-loss price; the
     * stop-loss side with a float loss keeps the take-profit price. Success shows N8 and closes; a refusal shows the
     * server's message and leaves the screen open.
     */
    @Test
    fun changesEachSideOfAStopPair() {
        server = AccountTestSupport.startServer()
        AccountTestSupport.login()
        screens += Robolectric.buildActivity(MainActivity::class.java).setup()
        // The last price as an integer, read from the server's quote; every price typed below is
        // set relative to it.
        val lp = server!!.desk.quote("rb2705")!!.getDoubleValue("lp").toInt()
        runBlocking {
            // A one-lot buy whose take-profit sits 20 above the last price and whose stop-loss
            // sits 20 below it.
            ApiClient.getApiService(app).insertOrder(mapOf("contractCode" to "rb2705", "direction" to "B", "volume" to "1",
                "price" to "0", "stopProfit" to "${lp + 20}", "stopLoss" to "${lp - 20}"))
        }
        // Two cache entries are expected once the buy has left its pair, and the orderId of the
        // first one names that pair.
        waitFor { OrderCache.getList().size == 2 }
        val id = OrderCache.getList()[0].orderId!!
        // The active legs (state 0) of that order, as (profit, loss) trigger pairs. They are held
        // in a set, so their order in the cache does not matter.
        fun legs() = OrderCache.getList().filter { it.orderId == id && it.state == 0 }.map { it.triggerProfitPrice to it.triggerLossPrice }.toSet()

        val profit = open(id, 0)
        profit.binding.triggerText.performClick()
        // 100 under the last price is on the wrong side for a buy's take-profit, so the server
        // refuses it and the screen stays open.
        profit.type(lp - 100)
        profit.binding.btnSubmit.performClick()
        waitFor { toast() == "The take-profit price is on the wrong side of the last price" && !ShadowDialog.getLatestDialog().isShowing }
        assertFalse(profit.isFinishing)
        // The refused value is still in the buffer, and clearing it first keeps the next digits
        // from being appended to it.
        profit.triggerBuffer.setLength(0)
        profit.type(lp + 30)
        profit.binding.btnSubmit.performClick()
        waitFor { profit.isFinishing }
        assertEquals(app.getString(R.string.N8), toast())
        // Only the take-profit leg moved. With lp 3500, for example, the set becomes (3530, 0) and
        // (0, 3480).
        waitFor { legs() == setOf((lp + 30.0) to 0.0, 0.0 to (lp - 20.0)) }

        val loss = open(id, 1)
        // Choosing t5 opens the confirm pop-up, and confirming it turns on the float loss;
        // pressing + in the empty field then sets it to 1.
        loss.binding.radioGroup.findViewById<View>(R.id.t5).performClick()
        loss.popButton(R.id.btn_confirm)
        loss.binding.priceText.performClick(); loss.keys(R.id.key_plus)
        loss.binding.triggerText.performClick(); loss.type(lp - 30)
        loss.binding.btnSubmit.performClick()
        waitFor { loss.isFinishing }
        waitFor { legs() == setOf((lp + 30.0) to 0.0, 0.0 to (lp - 30.0)) }
        val token = LoginCacheStore.getToken()
        // The stop-loss leg stored by the server carries floatLoss 1, the value entered with +.
        assertEquals(1.0, server!!.desk.user(token)!!.stopLegs.single { it.getDoubleValue("triggerLossPrice") > 0 }.getDoubleValue("floatLoss"), 0.0)
    }

    /** 11.2: lots take at most 5 characters; the trigger's first − is one tick under the last price, no "." at 0
     *  decimals, no step below one tick; the limit choice asks first (cancel reverts); an empty float loss + gives "1". */
    @Test
    fun keypadAndPriceType() {
        // A cached quote with last price 3500 for rb2705 gives the trigger keys a reference price
        // without a server.
        MarketDataCache.putMarketData("rb2705", MarketWsDataBean(QuoteBean("rb2705", 3500.0, 1.0, 0)))
        val d = open("P1", 1)
        d.binding.quantityText.performClick()
        // Six digits are typed, but only five characters are kept.
        d.keys(R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6)
        assertEquals("12345", d.binding.quantityText.text.toString())
        d.binding.triggerText.performClick()
        d.keys(R.id.key_minus, R.id.key_dot)
        // key_minus on an empty trigger starts one tick under 3500, giving 3499. key_dot adds
        // nothing, since the contract has 0 decimals.
        assertEquals("3499", d.binding.triggerText.text.toString())
        d.triggerBuffer.setLength(0); d.triggerBuffer.append("0.5"); d.keys(R.id.key_minus)
        // 0.5 is less than one tick, so minus leaves it unchanged.
        assertEquals("0.5", d.binding.triggerText.text.toString())

        val t5 = d.binding.radioGroup.findViewById<View>(R.id.t5)
        // Cancel reverts the choice to h1, keeps the float loss off and leaves the price field
        // hidden.
        t5.performClick(); d.popButton(R.id.btn_cancel)
        assertTrue(d.radio(R.id.h1).isChecked)
        assertFalse(d.floatLossEnabled())
        assertEquals(View.GONE, d.binding.priceText.visibility)
        t5.performClick(); d.popButton(R.id.btn_confirm)
        assertTrue(d.radio(R.id.t5).isChecked)
        assertTrue(d.floatLossEnabled())
        assertEquals(View.VISIBLE, d.binding.priceText.visibility)
        d.binding.priceText.performClick(); d.keys(R.id.key_plus)
        assertEquals("1", d.binding.priceText.text.toString())
    }
}
