package dark.trade.order

import android.os.Looper
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.http.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.StubServer

/** Shared steps of the account screens' tests: a running stand-in server, a login, bounded waits. */
object AccountTestSupport {
    fun startServer(): StubServer = StubServer.start(tickMillis = 0).also { it.pointApp() }

    fun login(name: String = "demo", password: String = "Demo1234") = runBlocking {
        val api = ApiClient.getApiService(RuntimeEnvironment.getApplication())
        val r = api.login(mapOf("loginName" to name, "password" to password, "loginSource" to "APP", "mac" to ""))
        LoginCacheStore.saveUser(r.data)
    }

    /** Runs the main looper (its clock too) until [done] holds, for at most five seconds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(done())
    }

    /**
     * Waits for the saving threads that the screens' onStop start (MainActivity, the warning list, the product
     * defaults), so that they end with their test: a write still queued when Robolectric resets is dropped, and the
     * thread then holds the stores' locks in the next test.
     */
    fun awaitStoresSaved() = Thread.getAllStackTraces().filter { (t, frames) ->
        t.name.startsWith("Thread-") && (frames.isEmpty() || frames.any { it.methodName.startsWith("onStop\$lambda") })
    }.keys.forEach { it.join(10_000) }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
