/*
 * Robolectric tests for SettlementActivity against the stub server. In confirm mode it shows the
 * statement of the previous weekday and lets the user confirm or cancel it; with the "query" extra
 * it shows today's statement and lets the user pick another date. setUp initialises Hawk and
 * points the app at the server. login stores a real session from the server's login answer, which
 * the screen's requests then use. tearDown destroys the screens and clears the stored user and the
 * confirmation flag, so each test starts logged out and unconfirmed.
 */
package dark.trade.order

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.http.ApiClient
import java.time.DayOfWeek
import java.time.LocalDate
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

/** Jobs 17.1 (statement of a chosen date) and 17.2 (confirm the previous weekday's statement) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettlementActivityTest {
    private lateinit var server: StubServer
    private val controllers = ArrayList<ActivityController<SettlementActivity>>()

    @Before
    fun setUp() {
        // Hawk is initialised before anything reads stored login data or the confirmation flag.
        Hawk.init(RuntimeEnvironment.getApplication()).build()
        server = StubServer.start(tickMillis = 0)
        server.pointApp()
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        LoginCacheStore.clearCurrentUser()
        Hawk.delete("tradingDayConfirmed")
        server.stop()
    }

    /**
     * Calls the login API on the server with the demo credentials and stores the returned user, so
     * the screen's requests carry that session.
     */
    private fun login() = runBlocking {
        val body = mapOf("loginName" to "demo", "password" to "Demo1234", "loginSource" to "APP", "mac" to "")
        LoginCacheStore.saveUser(ApiClient.getApiService(RuntimeEnvironment.getApplication()).login(body).data)
    }

    private fun open(query: Boolean): SettlementActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SettlementActivity::class.java)
        // Without the extra the screen opens in confirm mode.
        if (query) intent.putExtra("query", true)
        // The controller is recorded before setup, so tearDown still destroys it if setup throws.
        return Robolectric.buildActivity(SettlementActivity::class.java, intent).also { controllers += it }.setup().get()
    }

    /**
     * Polls for up to 5 seconds, idling the main looper so posted results reach the views, and
     * asserts the condition at the end.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun confirmShowsThePreviousWeekdaysStatementAndFlagsTheDay() {
        login()
        val activity = open(query = false)
        val b = activity.bindingView
        waitFor { b.loginNameText.text.isNotEmpty() }
        var day = LocalDate.now().minusDays(1)
        // Steps back past weekends: if yesterday was Sunday, the loop moves to Saturday and then
        // to Friday, the date the screen is expected to show.
        while (day.dayOfWeek == DayOfWeek.SATURDAY || day.dayOfWeek == DayOfWeek.SUNDAY) day = day.minusDays(1)
        assertEquals(day.toString(), b.tvSettleDate.text.toString())
        assertEquals("qa：demo", b.loginNameText.text.toString())
        assertEquals(View.VISIBLE, b.fundLayout.visibility)
        assertEquals(View.GONE, b.btnQuery.visibility)
        // The count label is compared with the adapter's own item count, so the label and the list
        // must agree.
        assertEquals("a2:" + b.positionRecordRecycler.adapter!!.itemCount, b.positionRecordCountText.text.toString())
        b.confirmButton.performClick()
        // Confirming stores the trading-day flag and then closes the screen.
        assertTrue(LoginCacheStore.isTradingDayConfirmed())
        assertTrue(activity.isFinishing)

        // Clearing the flag lets the second screen start unconfirmed, so the check below proves
        // that cancelling never sets it.
        Hawk.delete("tradingDayConfirmed")
        val other = open(query = false)
        other.bindingView.cancelButton.performClick()
        assertTrue(other.isFinishing)
        assertFalse(LoginCacheStore.isTradingDayConfirmed())
    }

    @Test
    fun queryShowsTodayWithFundsThenAPickedDateBeforeTheAccountWithout() {
        login()
        val b = open(query = true).bindingView
        waitFor { b.tvLoginName.text.isNotEmpty() }
        assertEquals(LocalDate.now().toString(), b.tvSettleDate.text.toString())
        assertEquals(View.VISIBLE, b.layoutFund.visibility)
        assertEquals(View.GONE, b.layoutNoFund.visibility)
        assertEquals(View.GONE, b.layoutConfirm.visibility)
        // The demo account has one position record for today.
        assertEquals("Records:1", b.tvPositionRecordCount.text.toString())

        b.layoutDate.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at 0, so month index 2 is March.
        picker.updateDate(2025, 2, 5)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2025-03-05", b.tvSettleDate.text.toString())
        assertEquals("picking alone does not reload", View.VISIBLE, b.layoutFund.visibility)
        b.btnQuery.performClick()
        // Querying a date before the account existed swaps in the no-fund layout and empties the
        // records.
        waitFor { b.layoutNoFund.visibility == View.VISIBLE }
        assertEquals(View.GONE, b.layoutFund.visibility)
        assertEquals("Records:0", b.tvPositionRecordCount.text.toString())
    }

    @Test
    fun aRefusedSessionOpensTheLoginScreen() {
        // No login was made, so the server refuses the session and the screen sends the user to
        // LoginActivity2.
        val activity = open(query = false)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginActivity2::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
