/*
 * Drives the warning list, history and alert-settings screens under Robolectric. Each test seeds
 * WarningCache through warning(), opens a screen with open(), waits for the adapter's rows with
 * rows() and clicks inside a row with child(). Every screen opened is kept in controllers, so
 * tearDown can take it down to destroy and then clear the cache and the Hawk keys the tests write.
 * Results are read from started intents, the latest toast, the adapter data, WarningCache and
 * LoginState.
 */
package dark.trade.order

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.adapter.WarningAdapter
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.WarningCache
import com.zdfutures.www.bean.WarningBean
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

/** Jobs 14.7–14.11: the active and triggered warning lists and the alert sound/vibration settings. */
@RunWith(RobolectricTestRunner::class)
class WarningListActivityTest {
    /**
     * Holds each controller built by open(), in opening order; soundAndVibrationPerAlertType
     * reaches the settings screen as controllers[0].
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @After
    fun tearDown() {
        // Each screen is paused, stopped and destroyed before the main looper is drained, so work
        // posted by the lifecycle runs before the stores are awaited.
        controllers.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
        AccountTestSupport.awaitStoresSaved()
        // The loaded cache, the stored "warnings" key and the sound and vibration keys for types 1
        // to 4 are all dropped, so no test sees another's warnings or switches.
        WarningCache.unload()
        Hawk.delete("warnings")
        (1..4).forEach { Hawk.delete("soundOn$it"); Hawk.delete("vibrateOn$it") }
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible; the
     * controller is recorded for tearDown and the intent defaults to an empty one.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T {
        val c = Robolectric.buildActivity(cls, intent).setup()
        controllers += c
        return c.get()
    }

    /**
     * Builds a warning with a fixed contract and up price, sets state and triggerTime, and saves
     * it into WarningCache under id before any screen opens; in these tests state 0 is an active
     * warning and state 1 with a trigger a triggered one.
     */
    private fun warning(id: String, state: Int = 0, trigger: Long? = null) =
        WarningBean(id, "rb2705", "Rebar 2705").apply {
            warningUpPrice = 3600.0; this.state = state; triggerTime = trigger
            WarningCache.saveWarning(id, this)
        }

    /**
     * Polls for up to 5 s, draining the main looper every 10 ms, until the adapter holds data. If
     * no rows arrive in that time, an empty list is returned.
     */
    private fun rows(rv: RecyclerView): List<String> {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((rv.adapter as WarningAdapter).data.isNotEmpty()) break
            Thread.sleep(10)
        }
        // Measuring and laying out at 1080x1920 creates the view holders that child() looks up.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        return (rv.adapter as WarningAdapter).data.map { it.warnId }
    }

    /**
     * The holder exists only after rows() has laid the list out; otherwise the !! throws.
     */
    private fun child(rv: RecyclerView, pos: Int, id: Int) =
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<android.view.View>(id).performClick()

    /** Job 14.7: only active warnings, in the order of the millis in their id (numeric, not text). */
    @Test
    fun activeListIsOrderedById() {
        // Ids of 1, 2 and 3 digits: sorted as text, warning_10 and warning_100 would come before
        // warning_9, so the expected order proves a numeric sort, and warning_5 (state 1) must be
        // left out.
        warning("warning_10"); warning("warning_9"); warning("warning_5", state = 1, trigger = 1L); warning("warning_100")
        val a = open(WarningListActivity2::class.java)
        assertEquals(listOf("warning_9", "warning_10", "warning_100"), rows(a.bindingView.N2))
    }

    /** Job 14.8: add opens type 0, history opens the triggered list, a row's edit sends it as type 1, delete drops it. */
    @Test
    fun addHistoryEditAndDelete() {
        warning("warning_1"); warning("warning_2")
        val a = open(WarningListActivity2::class.java)
        val rv = a.bindingView.N2
        rows(rv)
        a.bindingView.K2.performClick()
        // nextStartedActivity consumes the intent, so each later call sees only the next one
        // started.
        val add = shadowOf(a).nextStartedActivity
        assertEquals(PriceWarningActivity::class.java.name, add.component!!.className)
        assertEquals(0, add.getIntExtra("type", -1))
        a.bindingView.P2.performClick()
        assertEquals(WarningListActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Position 1 holds warning_2 because the rows are ordered by id.
        child(rv, 1, R.id.j5)
        val edit = shadowOf(a).nextStartedActivity
        assertEquals(1, edit.getIntExtra("type", -1))
        assertEquals("warning_2", (edit.getSerializableExtra("bean") as WarningBean).warnId)
        // Deleting position 0 (warning_1) must show toast b6 and leave only warning_2, both in the
        // adapter and in the cache of the current account key.
        child(rv, 0, R.id.K1)
        assertEquals(a.getString(R.string.b6), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("warning_2"), rows(rv))
        assertEquals(listOf("warning_2"), WarningCache.getWarnings(LoginCacheStore.currentAccountKey()).map { it.warnId })
    }

    /** Job 14.9: triggered warnings, newest trigger first; an acknowledged one leaves the list and the cache. */
    @Test
    fun historyIsNewestFirstAndAcknowledged() {
        // Triggers 200, 300 and 100 sorted newest first give warning_2, warning_1, warning_3;
        // warning_4 is active and is not listed.
        warning("warning_1", 1, 200L); warning("warning_2", 1, 300L); warning("warning_3", 1, 100L); warning("warning_4")
        val a = open(WarningListActivity::class.java)
        val rv = a.bindingView.rvCommonListView
        assertEquals(listOf("warning_2", "warning_1", "warning_3"), rows(rv))
        child(rv, 0, R.id.btn_acknowledge)
        assertEquals(listOf("warning_1", "warning_3"), rows(rv))
        assertFalse(WarningCache.getWarnings(LoginCacheStore.currentAccountKey()).any { it.warnId == "warning_2" })
    }

    /** Jobs 14.10 and 14.11: a row opens its type; a switch is saved at once and the overview shows it on return. */
    @Test
    fun soundAndVibrationPerAlertType() {
        val s = open(WarningSettingsActivity::class.java)
        s.bindingView.T2.performClick()
        val next = shadowOf(s).nextStartedActivity
        assertEquals(SoundVibrateSettingsActivity::class.java.name, next.component!!.className)
        // Clicking T2 must start SoundVibrateSettingsActivity with type 4 and Y2 with type 1; the
        // type 4 intent then opens the settings screen below.
        assertEquals(4, next.getIntExtra("type", 0))
        s.bindingView.Y2.performClick()
        assertEquals(1, shadowOf(s).nextStartedActivity.getIntExtra("type", 0))
        val v = open(SoundVibrateSettingsActivity::class.java, next)
        // The sound switch starts on. Turning both switches off must change only the warning sound
        // and vibration, while the order-accepted sound stays on.
        assertTrue(v.findViewById<RadioButton>(R.id.sound_on_button).isChecked)
        v.findViewById<RadioButton>(R.id.sound_off_button).performClick()
        v.findViewById<RadioButton>(R.id.vibrate_off_button).performClick()
        assertFalse(LoginState.isWarningSoundOn())
        assertFalse(LoginState.isWarningVibrateOn())
        assertTrue(LoginState.isOrderAcceptedSoundOn())
        // Pausing and resuming the overview (controllers[0]) makes it read the saved switches
        // again; S2, R2 and X2 must then show g0, h0 and j0.
        controllers[0].pause().resume()
        assertEquals(R.mipmap.g0, shadowOf(s.bindingView.S2.drawable).createdFromResId)
        assertEquals(R.mipmap.h0, shadowOf(s.bindingView.R2.drawable).createdFromResId)
        assertEquals(R.mipmap.j0, shadowOf(s.bindingView.X2.drawable).createdFromResId)
    }
}
