/*
 * Checks which toast HttpErrorHandler.handle shows for each result code, and which login screen an
 * expired session (code -1) starts. Each call drains the main looper before the toast or started
 * activity is read. Hawk is initialised before each test because the test writes networkStatus
 * there and the login state lives in it.
 */
package http

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.HttpResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HttpErrorHandlerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Hawk.init(app).build()
    }

    /** The toast shown for the code and message, or null. */
    private fun toastFor(code: Int, message: String?): String? {
        // Resetting first means a null result shows that this call made no toast, rather than an
        // earlier toast hiding it.
        ShadowToast.reset()
        HttpErrorHandler.handle(app, HttpResult(code, message, null))
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun toastsPerCode() {
        // 400 and 500 show fixed texts in place of the server's message, while 4000 and codes such
        // as 1001 show the message itself; 0, 4001, 4002, 504 and a null message show nothing.
        assertEquals("param error", toastFor(400, "server text"))
        assertEquals("server error", toastFor(500, "server text"))
        assertEquals("timed out", toastFor(4000, "timed out"))
        assertEquals("wrong password", toastFor(1001, "wrong password"))
        for (code in listOf(0, 4001, 4002, 504)) assertNull(toastFor(code, "quiet"))
        assertNull(toastFor(1001, null))
        // With networkStatus 0 stored, even the 4000 toast is suppressed.
        Hawk.put("networkStatus", 0)
        assertNull(toastFor(4000, "timed out"))
    }

    /**
     * Returns the class name of the activity started for code -1; nextStartedActivity consumes it,
     * so each call reads a fresh one.
     */
    private fun loginScreenFor401(): String {
        HttpErrorHandler.handle(app, HttpResult(-1, "expired", null))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity.component!!.className
    }

    @Test
    fun expiredLoginOpensTheLoginScreenByTheQuickLoginRule() {
        // LoginActivity2 opens by default and LoginActivity once the fingerprint switch is on;
        // emptying the login cache list sends it back to LoginActivity2 even with the switch on.
        assertEquals("dark.trade.order.LoginActivity2", loginScreenFor401())
        LoginState.setFingerprintOn(true)
        assertEquals("dark.trade.order.LoginActivity", loginScreenFor401())
        LoginCacheStore.saveLoginCacheList(emptyList())
        assertEquals("dark.trade.order.LoginActivity2", loginScreenFor401())
    }
}
