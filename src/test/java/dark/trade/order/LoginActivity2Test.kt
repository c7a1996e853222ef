/*
 * Tests LoginActivity2's form under Robolectric in three cases: a valid login against StubServer,
 * the order of input checks ending in a wrong captcha, and the screens opened when a server
 * answers every request with code -1. Hawk is built before each test and wiped after it. Every
 * activity opened through open() is kept in controllers so that tearDown can destroy all of them.
 * Asynchronous work is awaited by waitFor, which pumps the main looper. captchaId reads the
 * private imageId field so a test can ask the server's desk for the matching code.
 */
package dark.trade.order

import android.app.Application
import android.os.Looper
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.LoginCacheBean
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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

/** Jobs 4.4 and 4.6 (form login) against the stand-in server, and the form's -1 redirect (X.1). */
@RunWith(RobolectricTestRunner::class)
class LoginActivity2Test {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: StubServer? = null
    private val controllers = mutableListOf<ActivityController<LoginActivity2>>()

    @Before
    fun setUp() {
        // Rebuilt for each test because tearDown deletes everything Hawk stored.
        Hawk.init(app).build()
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        server?.stop()
        Hawk.deleteAll()
    }

    private fun open(): LoginActivity2 =
        Robolectric.buildActivity(LoginActivity2::class.java).also { controllers += it }.setup().get()

    private fun waitFor(cond: () -> Boolean) {
        // Polls for at most 5000 ms and idles the main looper between 10 ms sleeps. It returns
        // silently on timeout, so the caller's assertions report the failure; the final idle runs
        // tasks posted after the condition turned true.
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val LoginActivity2.captchaId: String
        get() = LoginActivity2::class.java.getDeclaredField("imageId").apply { isAccessible = true }.get(this) as String

    private fun LoginActivity2.fill(server: String, name: String, password: String, captcha: String) = with(bindingView) {
        L2.text = server; O2.setText(name); P2.setText(password); S2.setText(captcha)
    }

    /**
     * Drains the application's queue of started intents, so each call returns only the activities
     * started since the previous call, as simple class names.
     */
    private fun started(): List<String> =
        generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className.substringAfterLast('.') }.toList()

    /**
     * Stores the server in the field so tearDown stops it.
     */
    private fun startServer() = StubServer.start(tickMillis = 0).also { server = it; it.pointApp() }

    @Test
    fun formLoginWithTheShownCaptchaLandsOnMainLoggedIn() {
        val stub = startServer()
        val activity = open()
        waitFor { activity.captchaId.isNotEmpty() && activity.bindingView.image.drawable != null }
        // The captcha answer is looked up on the server by the id the screen loaded, so the test
        // never has to read the image.
        activity.fill("Stand-in node", "demo", "Demo1234", stub.desk.captchaCode(activity.captchaId)!!)
        activity.bindingView.U2.performClick()
        waitFor { activity.isFinishing }
        assertEquals(listOf("MainActivity"), started())
        assertEquals("demo", LoginCacheStore.currentUser()!!.loginName)
        assertEquals("demo", LoginCacheStore.getLastAccount())
        assertEquals("Stand-in node", LoginCacheStore.serverAddress)
    }

    @Test
    fun formChecksServerThenAccountThenCaptchaAndAWrongCaptchaReloadsIt() {
        val stub = startServer()
        val activity = open()
        waitFor { activity.captchaId.isNotEmpty() }
        fun toastAfterClick(): String? {
            ShadowToast.reset()
            activity.bindingView.U2.performClick()
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            return ShadowToast.getTextOfLatestToast()
        }
        // Each fill leaves one field blank in turn (server, then password, then captcha) and
        // expects a different string resource. Reordering the form's checks would therefore change
        // which toast appears.
        activity.fill("", "demo", "Demo1234", "1")
        assertEquals(activity.getString(R.string.l3), toastAfterClick())
        activity.fill("node", "demo", "", "1")
        assertEquals(activity.getString(R.string.F9), toastAfterClick())
        activity.fill("node", "demo", "Demo1234", "")
        assertEquals(activity.getString(R.string.R7), toastAfterClick())
        val first = activity.captchaId
        activity.fill("node", "demo", "Demo1234", "x")
        assertEquals("Wrong or expired captcha", toastAfterClick())
        // A rejected captcha must load a new image id; if the first id remains, the assertion
        // below fails.
        waitFor { activity.captchaId != first }
        assertNotEquals(first, activity.captchaId)
        assertEquals(null, LoginCacheStore.currentUser())
        assertEquals(emptyList<String>(), started())
        stub.desk.captchaCode(activity.captchaId)!!
    }

    @Test
    fun expiredAnswerOnTheFormOpensTheScreenOfTheQuickLoginSwitchAndSavedList() {
        // Every request to this server, whatever its path, gets the same -1 answer.
        val expired = MockWebServer()
        expired.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) =
                MockResponse().setBody("""{"errorCode":-1,"retCode":-1,"message":"Please log in again"}""")
        }
        expired.start()
        try {
            val saved = LoginCacheBean("node", "demo", "Demo1234", true)
            // (opening the form makes a missing saved list an empty one, so a null list is not a state here)
            val cases = listOf(Triple(false, listOf(saved), "LoginActivity2"), Triple(true, listOf(saved), "LoginActivity"),
                Triple(true, emptyList(), "LoginActivity2"))
            // Each case sets the fingerprint switch and the saved list. LoginActivity is expected
            // only when the switch is on and a saved account exists; the other two cases expect
            // LoginActivity2.
            for ((on, list, screen) in cases) {
                // Wiped at the start of each case so settings from the previous case do not carry
                // over.
                Hawk.deleteAll()
                LoginState.bootstrapUrl = expired.url("/").toString()
                LoginState.setAppRestful(expired.url("/").toString())
                LoginState.setFingerprintOn(on)
                LoginCacheStore.saveLoginCacheList(list)
                val activity = open()
                val seen = mutableListOf<String>()
                // seen accumulates across polls because started() drains the queue; two starts are
                // expected before the click and four in all after it.
                waitFor { seen += started(); seen.size >= 2 }
                activity.fill("node", "demo", "Demo1234", "1234")
                activity.bindingView.U2.performClick()
                waitFor { seen += started(); seen.size >= 4 }
                // the clock check, the captcha, the login and the captcha it reloads each open the screen
                assertEquals("$on $list", List(4) { screen }, seen)
            }
        } finally {
            expired.shutdown()
        }
    }
}
