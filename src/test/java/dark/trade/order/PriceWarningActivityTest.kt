/*
 * Robolectric tests of PriceWarningActivity, which creates and edits price warnings saved in
 * WarningCache under the current account key. The "type" extra selects the mode as these tests use
 * it: 0 picks a contract through ContractSelectActivity, 1 edits the WarningBean passed in "bean",
 * and 2 uses the contract passed in "bean". quote() seeds MarketDataCache with the last price that
 * the submit checks and the up-price box start from. tearDown closes the SpotSocket singleton,
 * stops a server only when a test started one, and unloads the caches and the "warnings" Hawk key
 * so no warning or quote carries into the next test.
 */
package dark.trade.order

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.app.WarningCache
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.MarketWsDataBean
import com.zdfutures.www.bean.QuoteBean
import com.zdfutures.www.bean.WarningBean
import com.zdfutures.www.event.MarketWsEvent
import com.zdfutures.www.popwindow.KeyboardEditPopWindow
import com.zdfutures.www.webSocket.SpotSocket
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class PriceWarningActivityTest {
    private var controller: ActivityController<PriceWarningActivity>? = null
    /**
     * Only liveQuotesMoveTheBaseline starts a server, so tearDown stops it only when it is set.
     */
    private var server: StubServer? = null

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        SpotSocket.getInstance().close()
        server?.stop()
        WarningCache.unload()
        Hawk.delete("warnings")
        ExchangeCache.clear()
        MarketDataCache.unload()
    }

    /**
     * The tick size 0.5 and precision 2 drive the keypad results in keypadEntersThresholds.
     */
    private fun contract() = ExchangeBean().apply {
        contractCode = "rb2705"; contractName = "Rebar 2705"; tickSize = "0.5"; precisions = 2
    }

    private fun open(extras: Bundle): PriceWarningActivity {
        val intent = Intent(Intent.ACTION_MAIN).putExtras(extras)
        controller = Robolectric.buildActivity(PriceWarningActivity::class.java, intent).setup()
        return controller!!.get()
    }

    /**
     * Seeds the quote that the screen reads for rb2705; lp is the last price that the validation
     * tests compare against.
     */
    private fun quote(lp: Double, crt: Double) =
        MarketDataCache.putMarketData("rb2705", MarketWsDataBean(QuoteBean("rb2705", lp, crt, 2)))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Warnings saved for the logged-in account key; the tests check it with single() or isEmpty().
     */
    private fun mine() = WarningCache.getWarnings(LoginCacheStore.currentAccountKey())

    /** Job 14.1: the contract box opens the picker (type 3); its Serializable answer on 222 arrives; top submit saves. */
    @Test
    fun createsForPickedContract() {
        quote(3500.0, 1.0)
        val a = open(Bundle().apply { putInt("type", 0) })
        a.bindingView.layoutContractSelect.performClick()
        val pick = shadowOf(a).nextStartedActivity
        assertEquals(ContractSelectActivity::class.java.name, pick.component!!.className)
        assertEquals(3, pick.getIntExtra("type", 0))
        // The cast selects the Serializable overload of putExtra, since the same bean is read as a
        // Parcelable elsewhere; result code 222 is the one the screen handles.
        shadowOf(a).receiveResult(pick, 222, Intent().putExtra("bean", contract() as java.io.Serializable))
        assertEquals("Rebar 2705", a.bindingView.tvContractName.text.toString())
        a.bindingView.tvUpPrice.setText("3600")
        a.bindingView.tvTopSubmit.performClick()
        val saved = mine().single()
        // New warnings get a generated id with the "warning_" prefix.
        assertTrue(saved.warnId.startsWith("warning_"))
        assertEquals("rb2705", saved.contractCode)
        assertEquals("Rebar 2705", saved.name)
        assertEquals(3600.0, saved.warningUpPrice, 0.0)
        // Submitting from the top button saves the warning and closes the screen.
        assertTrue(a.isFinishing)
    }

    /** Job 14.2: unset thresholds show "0.0"; submit changes the record with that warnId in place. */
    @Test
    fun editsInPlace() {
        quote(3500.0, 1.0)
        val w = WarningBean("warning_100", "rb2705", "Rebar 2705").apply { warningUpPrice = 3600.0 }
        WarningCache.saveWarning(w.warnId, w)
        val a = open(Bundle().apply { putInt("type", 1); putSerializable("bean", w) })
        // An unset threshold is shown as "0.0" rather than as an empty field.
        assertEquals("0.0", a.bindingView.tvDownPrice.text.toString())
        a.bindingView.tvDownPrice.setText("3400")
        a.bindingView.etRemark.setText("near support")
        a.bindingView.tvSubmit.performClick()
        val saved = mine().single()
        // The same warnId comes back with only one record, so the edit replaced the entry rather
        // than adding one.
        assertEquals("warning_100", saved.warnId)
        assertEquals(3600.0, saved.warningUpPrice, 0.0)
        assertEquals(3400.0, saved.warningDownPrice, 0.0)
        assertEquals("near support", saved.remark)
    }

    /** In edit mode the quotes that arrive move the baseline the submit checks use. */
    @Test
    fun editModeFollowsLiveQuotes() {
        quote(3500.0, 1.0)
        val w = WarningBean("warning_100", "rb2705", "Rebar 2705").apply { warningDownPrice = 3400.0 }
        WarningCache.saveWarning(w.warnId, w)
        val a = open(Bundle().apply { putInt("type", 1); putSerializable("bean", w) })
        // Posting the event directly moves the baseline from 3500 to 3700; a down price of 3600 is
        // refused at 3500 (see validationRules) but passes here.
        EventBus.getDefault().post(MarketWsEvent(MarketWsDataBean(QuoteBean("rb2705", 3700.0, 1.0, 2))))
        idle()
        a.bindingView.tvDownPrice.setText("3600")
        a.bindingView.tvSubmit.performClick()
        assertEquals(3600.0, mine().single().warningDownPrice, 0.0)
        assertTrue(a.isFinishing)
    }

    /** Job 14.3: a given contract (type 2) is read with getSerializable; the bottom submit saves it. */
    @Test
    fun createsForGivenContract() {
        quote(3500.0, 1.0)
        val a = open(Bundle().apply { putInt("type", 2); putSerializable("bean", contract()) })
        assertEquals(View.GONE, a.bindingView.layoutContractSelect.visibility)
        // A negative down gain such as -2 is accepted and saved as -2.0.
        a.bindingView.tvDownGain.setText("-2")
        a.bindingView.tvSubmit.performClick()
        val saved = mine().single()
        assertEquals("Rebar 2705", saved.name)
        assertEquals(-2.0, saved.warningDownGain, 0.0)
    }

    /** Job 14.4: quotes of the stand-in server's quote socket move the baseline the up-price box starts from. */
    @Test
    fun liveQuotesMoveTheBaseline() {
        server = StubServer.start(tickMillis = 0).also { it.pointApp() }
        // Replaces any cached quote, so the baseline can only come from the socket.
        MarketDataCache.putMarketData("rb2705", MarketWsDataBean()) // no quote left from an earlier test
        val socket = SpotSocket.getInstance()
        socket.setListener(object : SpotSocket.Listener {
            override fun onMessage(bean: MarketWsDataBean) { EventBus.getDefault().post(MarketWsEvent(bean)) }
            override fun onOpen() {}
            override fun onClose() {}
        })
        socket.connect()
        val end = System.currentTimeMillis() + 5000
        // Waits up to 5 s for the socket to report open; the same deadline also limits the quote
        // wait below.
        while (!socket.webSocket.get() && System.currentTimeMillis() < end) Thread.sleep(20)
        val a = open(Bundle().apply { putInt("type", 2); putSerializable("bean", contract()) })
        // One tick makes the server publish a new quote, and its lp is read back so the test
        // compares against the server's own value.
        server!!.desk.tick()
        val lp = server!!.desk.quote("rb2705")!!.getDoubleValue("lp")
        while (MarketDataCache.getMarketData("rb2705")?.data?.lp != lp && System.currentTimeMillis() < end) {
            idle(); Thread.sleep(20)
        }
        // The extra sleep and 250 ms of looper time let the MarketWsEvent reach the activity after
        // the cache has updated.
        Thread.sleep(250); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250))
        a.bindingView.layoutUpPrice.performClick()
        assertEquals(lp.toString(), a.bindingView.tvUpPrice.text.toString())
    }

    /** Job 14.5: digits keep the contract's decimals, + steps a tick, gains take 2 decimals and a sign. */
    @Test
    fun keypadEntersThresholds() {
        // The key follows the contract-code-plus-flag-digit form shown in the favourites test.
        ExchangeCache.put("rb27050", contract())
        val a = open(Bundle().apply { putInt("type", 2); putSerializable("bean", contract()) })
        // getKeyboard is private, so reflection calls it to get the keypad pop window and click
        // its keys.
        val pad = PriceWarningActivity::class.java.getDeclaredMethod("getKeyboard")
            .apply { isAccessible = true }.invoke(a) as KeyboardEditPopWindow
        fun keys(vararg ids: Int) = ids.forEach { pad.contentView.findViewById<View>(it).performClick() }
        a.bindingView.layoutUpPrice.performClick()
        assertEquals("0.0", a.bindingView.tvUpPrice.text.toString())
        // Three deletes empty "0.0"; from ".12.3.45" the leading and third dots are ignored and
        // the 5 is dropped at two decimals, leaving "12.34".
        keys(R.id.key_delete, R.id.key_delete, R.id.key_delete, R.id.key_dot, R.id.key_1, R.id.key_2,
            R.id.key_dot, R.id.key_3, R.id.key_dot, R.id.key_4, R.id.key_5)
        assertEquals("12.34", a.bindingView.tvUpPrice.text.toString())
        keys(R.id.key_plus)
        // Plus adds one tick of 0.5: 12.34 becomes 12.84.
        assertEquals("12.84", a.bindingView.tvUpPrice.text.toString())
        a.bindingView.layoutUpGain.performClick()
        // Typing 1.257 keeps two decimals, 1.25, and the sign key turns it into -1.25.
        keys(R.id.key_delete, R.id.key_delete, R.id.key_delete, R.id.key_1, R.id.key_dot, R.id.key_2,
            R.id.key_5, R.id.key_7, R.id.key_sign)
        assertEquals("-1.25", a.bindingView.tvUpGain.text.toString())
        // Once the field is empty, plus steps the gain by 0.01 from nothing to "0.01".
        keys(R.id.key_delete, R.id.key_delete, R.id.key_delete, R.id.key_delete, R.id.key_plus)
        assertEquals("0.01", a.bindingView.tvUpGain.text.toString())
        // The field is emptied again, and the submit saves the up gain as 0.0.
        keys(R.id.key_sign, R.id.key_delete, R.id.key_delete, R.id.key_delete, R.id.key_delete)
        a.bindingView.tvSubmit.performClick()
        assertEquals(0.0, mine().single().warningUpGain, 0.0)
    }

    /** Job 14.6: each rule's message, 0.0 counts as off, and all empty is refused; nothing is saved on refusal. */
    @Test
    fun validationRules() {
        quote(3500.0, 1.0)
        val a = open(Bundle().apply { putInt("type", 2); putSerializable("bean", contract()) })
        val b = a.bindingView
        // Fills all four boxes, resets the toast so a stale one is not read, and returns the
        // message of this submit or null.
        fun submit(up: String, down: String, upGain: String, downGain: String): String? {
            b.tvUpPrice.setText(up); b.tvDownPrice.setText(down); b.tvUpGain.setText(upGain); b.tvDownGain.setText(downGain)
            ShadowToast.reset()
            b.tvSubmit.performClick()
            idle()
            return ShadowToast.getTextOfLatestToast()?.toString()
        }
        // An up price of 3500 equals the last price seeded by quote(3500.0, 1.0), so it is refused
        // with its own message, as is the same down price.
        assertEquals(a.getString(R.string.warning_up_price_error), submit("3500", "", "", ""))
        assertEquals(a.getString(R.string.warning_down_price_error), submit("", "3500", "", ""))
        assertEquals(a.getString(R.string.warning_up_gain_error), submit("", "", "1", ""))
        assertEquals(a.getString(R.string.warning_down_gain_error), submit("", "", "", "1"))
        // With every box empty, the request is refused with the empty-condition message.
        assertEquals(a.getString(R.string.warning_condition_empty), submit("", "", "", ""))
        assertTrue(mine().isEmpty())
        assertFalse(a.isFinishing)
        // A 0.0 counts as unset, so only the 1.5 up gain is checked, and it is saved.
        submit("0.0", "0.0", "1.5", "0.0")
        assertEquals(1.5, mine().single().warningUpGain, 0.0)
        assertTrue(a.isFinishing)
    }
}
