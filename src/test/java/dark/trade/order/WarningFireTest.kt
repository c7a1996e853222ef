/*
 * Checks that price warnings stored in WarningCache fire from quotes reaching MainActivity. One
 * test walks the screen chain from creating a warning to acknowledging it in the history; the
 * other calls MainActivity's private checkWarnings directly with QuoteBean frames. A firing is
 * observed three ways: the stored bean's state, triggerReason and triggerTime; the WarnedEvent
 * collected by Ear on the default EventBus; and the side menu badge. setUp logs in against a
 * StubServer. tearDown unregisters Ear, destroys the opened screens in reverse, closes the quote
 * socket, stops the server, and empties the warning, market and contract caches and Hawk.
 */
package dark.trade.order

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.adapter.WarningAdapter
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.app.WarningCache
import com.zdfutures.www.bean.QuoteBean
import com.zdfutures.www.bean.WarningBean
import com.zdfutures.www.event.WarnedEvent
import com.zdfutures.www.utils.ActivityStack
import com.zdfutures.www.webSocket.SpotSocket
import dark.trade.order.AccountTestSupport.login
import dark.trade.order.AccountTestSupport.waitFor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import stub.StubServer
import java.io.Serializable

/** Job 2.9: price warnings fire from the quote socket's frames in MainActivity (issue 11's chain, issue 16). */
@RunWith(RobolectricTestRunner::class)
class WarningFireTest {
    private lateinit var server: StubServer
    private val controllers = ArrayList<ActivityController<*>>()
    /**
     * Every WarningBean announced through a WarnedEvent, in arrival order.
     */
    private val warned = ArrayList<WarningBean>()

    /** Hears the warnings MainActivity announces. */
    inner class Ear {
        // With no threadMode given, EventBus calls this on the thread that posted the event.
        @Subscribe
        fun on(event: WarnedEvent) { warned += event.bean }
    }
    private val ear = Ear()

    @Before
    fun setUp() {
        server = AccountTestSupport.startServer()
        login()
        // Registered for the whole test and unregistered first in tearDown, before any screen is
        // destroyed.
        EventBus.getDefault().register(ear)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(ear)
        controllers.reversed().forEach { it.pause().stop().destroy() }
        ActivityStack.finishAll()
        SpotSocket.getInstance().close()
        server.stop()
        // Runs any main-thread work queued during teardown before the caches below are unloaded.
        shadowOf(Looper.getMainLooper()).idle()
        AccountTestSupport.awaitStoresSaved()
        WarningCache.unload()
        MarketDataCache.unload()
        ExchangeCache2.clear()
        // Removes every Hawk entry, so no saved value carries into the next test.
        Hawk.deleteAll()
    }

    /**
     * Builds and sets up the activity and keeps its controller. The index in controllers follows
     * the opening order, which the test uses to pause and resume particular screens.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(cls, intent).setup().also { controllers += it }.get()

    /**
     * The warnings stored for the logged-in account.
     */
    private fun mine() = WarningCache.getWarnings(LoginCacheStore.currentAccountKey())

    private fun ids(rv: RecyclerView) = (rv.adapter as WarningAdapter).data.map { it.warnId }

    /** The side menu's warning badge and the menu button's red dot. */
    private fun badge(main: MainActivity) = main.bindingView.l3.dot.visibility.also { assertEquals(it, main.bindingView.j3.visibility) }

    /**
     * Issue 11's chain: a warning created for a contract on PriceWarningActivity is listed, fires on a quote of the
     * stand-in server's quote socket while MainActivity runs, appears in the history and is acknowledged there.
     */
    @Test
    fun createdWarningFiresOnAServerQuoteAndIsAcknowledged() {
        val main = open(MainActivity::class.java, null)
        // Waits for the quote socket and for rb2705 in ExchangeCache2, where the picker's answer
        // below is taken from.
        waitFor { SpotSocket.getInstance().webSocket.get() && ExchangeCache2.getContracts()?.any { it.contractCode == "rb2705" } == true }
        main.bindingView.l3.performClick()
        // Robolectric records startActivity without moving the caller through its lifecycle, so
        // the covered screen is paused here by hand.
        controllers[0].pause()
        val next = generateSequence { shadowOf(main).nextStartedActivity } // the settlement screen may come first
        val list = open(WarningListActivity2::class.java, next.first { it.component?.className == WarningListActivity2::class.java.name })
        list.bindingView.K2.performClick()
        controllers[1].pause()
        val add = open(PriceWarningActivity::class.java, shadowOf(list).nextStartedActivity)
        add.bindingView.layoutContractSelect.performClick()
        val pick = shadowOf(add).nextStartedActivity
        controllers[2].pause()
        // Of the rb2705 entries, the one with isMainConnection 0 is sent back as the picker's
        // answer with result code 222.
        val rb = ExchangeCache2.getContracts()!!.first { it.contractCode == "rb2705" && it.isMainConnection == 0 }
        shadowOf(add).receiveResult(pick, 222, Intent().putExtra("bean", rb as Serializable))
        controllers[2].resume() // subscribes rb2705's quotes
        waitFor { MarketDataCache.getMarketData("rb2705")?.data != null }
        // The up threshold is 20 above the current last price, so the warning stays active until
        // the server trades at that price.
        val up = server.desk.quote("rb2705")!!.getDoubleValue("lp") + 20
        add.bindingView.tvUpPrice.setText(up.toString())
        add.bindingView.tvTopSubmit.performClick()
        assertTrue(add.isFinishing)
        // Submit finishes the screen. Its controller is removed and destroyed, so index 0 stays
        // MainActivity and index 1 the list.
        controllers.removeAt(2).pause().stop().destroy()
        // single() also asserts that exactly one warning was saved for the account.
        val id = mine().single().warnId

        controllers[1].resume()
        waitFor { ids(list.bindingView.N2) == listOf(id) }
        controllers[1].pause()
        controllers[0].resume()
        // An active warning is left, so the badge shows.
        assertEquals(View.VISIBLE, badge(main))

        // A trade at exactly the threshold fires the warning: state becomes 1, and the badge hides
        // once no active warning is left.
        server.desk.trade("rb2705", up)
        waitFor { mine().single().state == 1 && badge(main) == View.GONE }
        val fired = mine().single()
        // The reason is string hb, a fullwidth colon and the threshold; with a last price of
        // 3512.0 it ends in 3532.0.
        assertEquals(main.getString(R.string.hb) + "\uff1a" + up, fired.triggerReason)
        assertEquals(listOf(id), warned.map { it.warnId })

        controllers[0].pause()
        controllers[1].resume()
        // The fired warning leaves the active list.
        waitFor { ids(list.bindingView.N2).isEmpty() }
        list.bindingView.P2.performClick()
        controllers[1].pause()
        val history = open(WarningListActivity::class.java, shadowOf(list).nextStartedActivity)
        val rv = history.bindingView.rvCommonListView
        waitFor { ids(rv) == listOf(id) }
        // Measures and lays the RecyclerView out at 1080 by 1920, so a view holder exists for
        // position 0 before its button is clicked.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_acknowledge).performClick()
        // Acknowledging removes the warning from the history rows and from WarningCache.
        waitFor { ids(rv).isEmpty() && mine().isEmpty() }
    }

    /**
     * The rules: a price or gain crossing fires an active warning once; a 0.0 threshold is off; of several hits on
     * one warning the last one's reason stays, of several warnings only the last is announced; sound and vibration
     * follow LoginState's warning flags; the badge shows while an active warning is left.
     */
    @Test
    fun framesFireActiveWarningsByTheRules() {
        val main = open(MainActivity::class.java, null)
        // checkWarnings is private, so it is reached by reflection and called with one QuoteBean
        // per frame.
        val check = MainActivity::class.java.getDeclaredMethod("checkWarnings", QuoteBean::class.java).apply { isAccessible = true }
        fun frame(lp: Double, crt: Double) {
            check.invoke(main, QuoteBean("rb2705", lp, crt))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Any threshold left at 0.0 is off for that warning.
        fun warning(id: String, up: Double = 0.0, down: Double = 0.0, upGain: Double = 0.0) =
            WarningBean(id, "rb2705", "rb 2705").apply {
                warningUpPrice = up; warningDownPrice = down; warningUpGain = upGain
                WarningCache.saveWarning(id, this)
            }
        fun stored(id: String) = mine().first { it.warnId == id }
        fun reason(res: Int, v: Double) = main.getString(res) + "\uff1a" + v
        val vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator::class.java))
        var sounds = 0
        // Counts MediaPlayer creations as sounds played.
        ShadowMediaPlayer.setCreateListener { _, _ -> sounds++ }
        warning("warning_1", up = 3600.0)
        warning("warning_2", down = 3400.0)
        warning("warning_3", upGain = 2.0)
        warning("warning_4", up = 3550.0, upGain = 1.0)
        LoginState.setSoundOnForType4(false)
        LoginState.setVibrateOnForType4(false)

        frame(3390.0, -3.14) // crt below the 0.0 gains and lp above the 0.0 down prices: those stay off
        // The reason carries the threshold 3400, not the frame's price 3390.
        assertEquals(reason(R.string.ib, 3400.0), stored("warning_2").triggerReason)
        // Only warning_2 fires: warning_1's 3600 and warning_4's 3550 are above 3390, and crt
        // -3.14 is below both gain thresholds.
        assertEquals(listOf(0, 1, 0, 0), (1..4).map { stored("warning_$it").state })
        // With both flags off there is no sound or vibration. The badge stays because three
        // warnings are still active.
        assertEquals(0, sounds)
        assertFalse(vibrator.isVibrating)
        assertEquals(View.VISIBLE, badge(main))

        LoginState.setSoundOnForType4(true)
        LoginState.setVibrateOnForType4(true)
        // lp 3600 crosses warning_1 and warning_4's 3550, and crt 2.86 crosses the gains of 2.0
        // and 1.0. warning_4 is hit twice and keeps the gain reason, from its later hit.
        frame(3600.0, 2.86)
        assertEquals(reason(R.string.hb, 3600.0), stored("warning_1").triggerReason)
        assertEquals(reason(R.string.lb, 2.0), stored("warning_3").triggerReason)
        assertEquals(reason(R.string.lb, 1.0), stored("warning_4").triggerReason)
        // Of the three fired in this frame, only warning_4, the last, is announced; it follows
        // warning_2 from the first frame.
        assertEquals(listOf("warning_2", "warning_4"), warned.map { it.warnId })
        // One sound for the whole frame, not one per fired warning.
        assertEquals(1, sounds)
        assertTrue(vibrator.isVibrating)
        // All four warnings have fired, so none is active and the badge hides.
        assertEquals(View.GONE, badge(main))

        val firedAt = stored("warning_1").triggerTime
        assertNotNull(firedAt)
        frame(3610.0, 3.14) // fired warnings are no longer active
        assertEquals(2, warned.size)
        // An unchanged triggerTime and no new WarnedEvent show that warning_1 did not fire again.
        assertEquals(firedAt, stored("warning_1").triggerTime)
        assertEquals(1, sounds)
    }
}
