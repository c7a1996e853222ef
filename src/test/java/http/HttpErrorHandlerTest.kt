package http

import android.os.Looper
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.LoginCacheBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rule for a non-zero errorCode (jobs X.2, with X.1 for -1). */
@RunWith(RobolectricTestRunner::class)
class HttpErrorHandlerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Hawk.init(app).build()
        Hawk.deleteAll()
    }

    private fun handle(code: Int, message: String? = null) {
        HttpErrorHandler.handle(app, HttpResult<Nothing>(code, message))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun toastAfter(code: Int, message: String?): String? {
        ShadowToast.reset()
        handle(code, message)
        return ShadowToast.getTextOfLatestToast()?.toString()
    }

    private fun loginScreenAfterMinusOne(): String? {
        handle(-1)
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    @Test
    fun toastsFixedTextsFor400And500AndTheMessageForOtherCodes() {
        assertEquals("param error", toastAfter(400, "contractId missing"))
        assertEquals("server error", toastAfter(500, "NullPointerException"))
        assertEquals("no such order", toastAfter(1003, "no such order"))
        assertNull(toastAfter(1003, null))
    }

    @Test
    fun codes4001And4002And504AreOnlyLogged() {
        for (code in listOf(4001, 4002, 504)) {
            assertNull("code $code", toastAfter(code, "timeout"))
        }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun code4000ShowsTheMessageOnlyWhileNetworkStatusIs1() {
        assertEquals("busy", toastAfter(4000, "busy"))
        Hawk.put("networkStatus", 0)
        assertNull(toastAfter(4000, "busy"))
        Hawk.put("networkStatus", 1)
        assertEquals("busy", toastAfter(4000, "busy"))
    }

    @Test
    fun minusOneOpensQuickLoginOnlyWhenSwitchOnAndSavedListNotEmpty() {
        assertEquals("dark.trade.order.LoginActivity2", loginScreenAfterMinusOne())
        LoginState.setFingerprintOn(true)
        assertEquals("dark.trade.order.LoginActivity", loginScreenAfterMinusOne())
        LoginCacheStore.saveLoginCacheList(emptyList())
        assertEquals("dark.trade.order.LoginActivity2", loginScreenAfterMinusOne())
        LoginCacheStore.saveLoginCacheList(listOf(LoginCacheBean("Desk", "alice", "pw", true)))
        assertEquals("dark.trade.order.LoginActivity", loginScreenAfterMinusOne())
    }
}
