/*
 * Robolectric tests for SplashActivity's start-up path. It picks a node from the services
 * directory or a remembered one, loads exchanges, contracts and the trade calendar, and then
 * starts MainActivity. start idles the main looper until Splash starts a screen or the deadline
 * passes. fake builds MockWebServer directories and nodes so tests can list dead or failing
 * servers. Each test starts its own stub server, and tearDown stops every server and clears the
 * exchange cache and all of Hawk, so no remembered node or calendar carries over.
 */
package dark.trade.order

import android.content.Intent
import android.os.Looper
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.LoginState
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stub.StubServer

/** SplashActivity (jobs 1.1–1.3): finds a node, loads exchanges, contracts and the calendar, then opens MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own running stub server,
     * stopped in tearDown.
     */
    private val server = StubServer.start(tickMillis = 0)
    /**
     * Set only by fake, so tearDown shuts down at most the last fake server.
     */
    private var fake: MockWebServer? = null
    private var splash: ActivityController<SplashActivity>? = null

    @After
    fun tearDown() {
        splash?.pause()?.stop()?.destroy()
        server.stop()
        fake?.shutdown()
        ExchangeCache2.clear()
        // Removes every stored key, including the remembered node and the calendar.
        Hawk.deleteAll()
    }

    /** Starts Splash and idles until it opens a screen or the deadline passes. */
    private fun start(seconds: Int = 10): Pair<SplashActivity, Intent?> {
        // splash is assigned before setup, so tearDown can still close a Splash that fails
        // part-way.
        val activity = Robolectric.buildActivity(SplashActivity::class.java).also { splash = it }.setup().get()
        var next: Intent? = null
        var tries = seconds * 20
        while (next == null && tries-- > 0) {
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(activity).nextStartedActivity
            if (next == null) Thread.sleep(50)
        }
        // One last idle runs work posted after the screen started, such as toasts or text changes,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to next
    }

    /** A fake node server answering [routes] ("/api/x" to JSON body); everything else 404. */
    private fun fake(routes: Map<String, String>) = MockWebServer().also {
        it.dispatcher = object : Dispatcher() {
            // Matches the request path exactly, query string included; any path not in routes gets
            // a 404.
            override fun dispatch(request: RecordedRequest) =
                routes[request.path]?.let { body -> MockResponse().setBody(body) } ?: MockResponse().setResponseCode(404)
        }
        it.start()
        fake = it
    }

    private fun node(url: String) = """{"app":{"restful":"$url","websocket":"${url.replace("http", "ws")}trade"},"quote":{"restful":"$url"}}"""

    @Test
    fun loadsExchangesContractsAndCalendarThenOpensMain() {
        server.pointApp()
        val (activity, next) = start()

        assertEquals(MainActivity::class.java.name, next?.component?.className)
        assertTrue(activity.isFinishing)
        assertEquals(server.url, LoginState.selectedRestful)
        // The stub server lists three exchanges.
        assertEquals(3, ExchangeCache2.getExchangeList()?.size)
        val contracts = ExchangeCache2.getContracts()!!
        // each main contract gets a main-continuous copy
        assertTrue(contracts.any { it.contractCode == "rb2705" && it.isMainConnection == 1 })
        assertTrue(contracts.any { it.contractCode == "rb2705" && it.isMainConnection == 0 })
        // the calendar is loaded in parallel; give it a moment
        repeat(100) { if (!Hawk.contains("tradeCalendar")) Thread.sleep(50) }
        assertTrue(Hawk.contains("tradeCalendar"))
    }

    @Test
    fun fallsThroughADeadNodeToTheNextOne() {
        // The server is started only to obtain a free address and is then shut down, so
        // connections to that URL fail.
        val dead = MockWebServer().run { start(); url("/").toString().also { shutdown() } }
        // The directory lists the dead node first, so Splash has to move on to the live stub
        // server.
        val directory = fake(mapOf("/api/services" to "[${node(dead)},${node(server.url)}]"))
        LoginState.bootstrapUrl = directory.url("/").toString()

        val (_, next) = start()

        assertEquals(MainActivity::class.java.name, next?.component?.className)
        // Both the app endpoint and the remembered node end up as the live server.
        assertEquals(server.url, LoginState.getAppRestful())
        assertEquals(server.url, LoginState.selectedRestful)
    }

    @Test
    fun aDeadRememberedNodeFallsBackToTheEarlierOnes() {
        val dead = MockWebServer().run { start(); url("/").toString().also { shutdown() } }
        // The live node comes first here and the dead one last, while the remembered node is the
        // dead one.
        val directory = fake(mapOf("/api/services" to "[${node(server.url)},${node(dead)}]"))
        LoginState.bootstrapUrl = directory.url("/").toString()
        Hawk.put("selectedRestful", dead) // the node that answered last time, now down

        val (_, next) = start()

        assertEquals(MainActivity::class.java.name, next?.component?.className)
        assertEquals(server.url, LoginState.selectedRestful)
    }

    @Test
    fun exchangeListErrorStaysOnSplashWithItsMessage() {
        val srv = fake(emptyMap())
        val url = srv.url("/").toString()
        // The server is created with no routes first only to learn its URL; the dispatcher is then
        // replaced so the services entry can point the node back at this same server.
        srv.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(when (request.path) {
                "/api/services" -> "[${node(url)}]"
                "/api/serverTime" -> """{"errorCode":0,"retCode":0,"data":"2026-01-05 10:00:00:000"}"""
                "/api/exchanges" -> """{"errorCode":500,"retCode":500,"message":"exchanges unavailable"}"""
                else -> """{"errorCode":404,"retCode":404,"message":"none"}"""
            })
        }
        LoginState.bootstrapUrl = url

        // A short deadline, because no screen is expected to start.
        val (activity, next) = start(seconds = 3)

        assertNull(next)
        assertFalse(activity.isFinishing)
        // Toasts may come in any order, so the test checks that this message was shown at any
        // point rather than that it came last.
        assertTrue(ShadowToast.showedToast("exchanges unavailable")) // the calendar's own 404 toast may come after it
    }

    @Test
    fun noNodeAnsweringShowsTheWelcomeText() {
        // With no routes, /api/services answers 404, so no node is ever found.
        LoginState.bootstrapUrl = fake(emptyMap()).url("/").toString()
        val (activity, next) = start(seconds = 2)
        assertNull(next)
        assertNotNull(activity)
        // Splash stays open and its text shows the welcome string.
        assertEquals(activity.getString(R.string.welcome_to_use), activity.bindingView.textView.text.toString())
    }
}
