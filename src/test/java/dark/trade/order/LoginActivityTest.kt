/*
 * Runs LoginActivity under Robolectric with Hawk initialised and a StubServer started before each
 * test, then checks the quick-login path from the saved-account pop-up through the fingerprint
 * prompt to MainActivity. tearDown destroys the activity, stops the server and resets both the
 * biometric shadow and Hawk, so every test must assign controller.
 */
package dark.trade.order

import android.app.Application
import android.os.Looper
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.bean.LoginCacheBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBiometricPrompt
import stub.StubServer

/** Jobs 3.1–3.3: quick login with a saved account and the fingerprint (Robolectric's prompt acts as the sensor). */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    private lateinit var controller: ActivityController<LoginActivity>

    @Before
    fun setUp() {
        Hawk.init(app).build()
        server = StubServer.start(tickMillis = 0)
        server.pointApp()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server.stop()
        ShadowBiometricPrompt.reset()
        Hawk.deleteAll()
    }

    /**
     * Polls for up to 5000 ms with 10 ms sleeps and returns silently on timeout, so a missed start
     * shows up in the assertion that follows.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun savedAccountLogsInByFingerprintAndLandsOnMainLoggedIn() {
        // Two saved accounts are stored; only the second has a password and a true last flag, and
        // it is the only one expected in the pop-up.
        LoginCacheStore.saveLoginCacheList(listOf(
            LoginCacheBean("node", "trader2", "", false), LoginCacheBean("node", "demo", "Demo1234", true)))
        LoginCacheStore.setServerAddress("Stand-in node")
        controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val activity = controller.get()
        activity.bindingView.btnDropdown.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // getLoginCacheAdapter is private, so reflection invokes it to reach the pop-up's adapter.
        val adapter = activity.javaClass.getDeclaredMethod("getLoginCacheAdapter").apply { isAccessible = true }
            .invoke(activity) as com.zdfutures.www.adapter.LoginCacheAdapter
        // the pop-up's list holds only remembered accounts
        assertEquals(listOf("demo"), adapter.data.map { it.loginName })
        adapter.getOnItemClickListener()!!.onItemClick(adapter, activity.bindingView.btnDropdown, 0)
        assertEquals("demo", activity.bindingView.etLoginName.text.toString())
        activity.bindingView.btnHelp.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Completes the pending BiometricPrompt session as a successful scan; the main looper was
        // idled just before so that the prompt is already showing.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        var next: android.content.Intent? = null
        // next is assigned inside the lambda, so the intent the poll consumes is still available
        // after it.
        waitFor { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertEquals("demo", LoginCacheStore.currentUser()!!.loginName)
        assertEquals("Stand-in node", LoginCacheStore.serverAddress)
        assertEquals("Demo1234", LoginCacheStore.getSavedPassword())
    }
}
