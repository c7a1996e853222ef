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

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
