/*
 * Robolectric tests for SettingsActivity2 and SettingsActivity. They check that the switches write
 * their LoginState flags as soon as they are clicked, that each entry starts its activity, and
 * that the confirm popups for logging out and for closing the account work end to end against the
 * AccountTestSupport server. tearDown destroys every opened screen and clears the logged-in user,
 * so a session from one test never reaches the next.
 */
package dark.trade.order

import android.view.View
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.popwindow.DefaultPopWindow
import com.zdfutures.www.view.SettingTextView
import dark.trade.order.AccountTestSupport.login
import dark.trade.order.AccountTestSupport.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class SettingsActivity2Test {
    /**
     * Started only by logOut and cancelAccount; the other tests run without a server.
     */
    private var server: StubServer? = null
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        LoginCacheStore.clearCurrentUser()
        server?.stop()
    }

    /**
     * Every controller is recorded so tearDown can destroy it, including the SettingsActivity
     * opened inside switchesAreStored.
     */
    private fun open() = Robolectric.buildActivity(SettingsActivity2::class.java).setup().also { controllers += it }.get()

    /** Switching each on then off is stored at once (the second pass leaves the stored flags as they were). */
    private fun assertSwitches(switches: List<Pair<SettingTextView, () -> Boolean>>) {
        // In the first pass each click must turn its flag true, so every switch has to start off;
        // the second pass clicks each one again and expects false.
        for (on in listOf(true, false)) switches.forEach { (view, flag) ->
            view.switchView.performClick()
            assertEquals(on, flag())
        }
    }

    /** Job 6.1: the feature switches; job 6.5: the six switches of SettingsActivity. */
    @Test
    fun switchesAreStored() {
        val b = open().bindingView
        assertSwitches(listOf(b.Z2 to LoginState::isKlineColorOn, b.a3 to LoginState::isVolumeOn,
            b.c3 to LoginState::isPriceJumpOn, b.f3 to LoginState::isOpenOptionOn, b.l3 to LoginState::isInvertPriceOn))
        assertEquals(View.GONE, b.n3.visibility)
        // A second screen is opened here, and its controller is recorded for tearDown like the
        // first one.
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().also { controllers += it }.get().bindingView
        assertSwitches(listOf(s.R2 to LoginState::isFirstSettingOn, s.S2 to LoginState::isSecondSettingOn,
            s.L2 to LoginState::isThirdSettingOn, s.N2 to LoginState::isFourthSettingOn,
            s.O2 to LoginState::isFifthSettingOn, s.M2 to LoginState::isSixthSettingOn))
    }

    /** Job 6.2: every entry opens its screen; E2 opens nothing. */
    @Test
    fun everyEntryOpensItsScreen() {
        val activity = open()
        val b = activity.bindingView
        val entries = listOf(b.Y2 to KlinePeriodActivity::class, b.W2 to IndicatorSettingActivity::class,
            b.P2 to IndexSelectActivity::class, b.h3 to OptionPickerActivity::class, b.L2 to QuotaActivity::class,
            b.X2 to SettingsActivity::class, b.o3 to QuantityActivity::class, b.j3 to TabOrderActivity::class,
            b.d3 to ThemeChooserActivity::class, b.Q2 to NavStyleActivity::class, b.q3 to ExchangeActivity::class,
            b.e3 to OverPriceActivity::class, b.g3 to StopSettingsActivity::class, b.R2 to ExchangeOrderActivity::class,
            b.m3 to RateListActivity::class, b.k3 to FontSizeActivity::class, b.i3 to AnalysisLineActivity::class,
            b.V2 to ChangePasswordActivity::class, b.S2 to LanguageSelectActivity::class, b.M2 to LogUploadActivity::class)
        // nextStartedActivity removes the intent it returns, so each click is checked only against
        // the screen that this click started.
        for ((view, screen) in entries) {
            view.performClick()
            assertEquals(screen.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        }
        b.r3.performClick()
        // Because the loop took every earlier intent off the queue, null here means the r3 click
        // started nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun confirm(activity: SettingsActivity2, entry: View) {
        entry.performClick()
        // The popup is a lazy delegated property, read through its "$delegate" field and forced,
        // so the confirm button pressed is the one on the popup being shown.
        val pop = activity.javaClass.getDeclaredField("popWindow\$delegate").apply { isAccessible = true }.get(activity) as Lazy<*>
        (pop.value as DefaultPopWindow).findViewById<View>(R.id.btn_confirm).performClick()
    }

    /** Job 6.3: logging out ends the session on the server, clears the login and opens login. */
    @Test
    fun logOut() {
        server = AccountTestSupport.startServer()
        login()
        // The token is taken before logging out so the server can be asked afterwards whether it
        // still knows that session.
        val token = LoginCacheStore.getToken()
        val activity = open()
        confirm(activity, activity.bindingView.N2)
        waitFor { LoginCacheStore.getToken().isEmpty() }
        assertNull(server!!.desk.user(token))
        // The login screen is looked for in the application's queue of started activities.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // peekNextStartedActivity leaves the intent in the queue, so the assertion below can still
        // take it.
        waitFor { app.peekNextStartedActivity() != null }
        assertEquals(LoginActivity2::class.java.name, app.nextStartedActivity.component!!.className)
    }

    /** Job 6.4: cancelling the account closes it on the server and opens login. */
    @Test
    fun cancelAccount() {
        server = AccountTestSupport.startServer()
        // A named account is used so the server's record of it can be looked up after it is
        // closed.
        login("trader2", "Trader1234")
        val activity = open()
        confirm(activity, activity.bindingView.O2)
        waitFor { server!!.desk.account("trader2").closed }
        waitFor { LoginCacheStore.getToken().isEmpty() }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitFor { app.peekNextStartedActivity() != null }
        assertEquals(LoginActivity2::class.java.name, app.nextStartedActivity.component!!.className)
    }
}
