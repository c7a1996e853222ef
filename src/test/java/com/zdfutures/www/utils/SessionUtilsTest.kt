/*
 * Checks that SessionUtils.logout has sent the logout request with the current token by the time
 * it returns. The test clears the cached user right after the call and reads the token header the
 * MockWebServer received. A second call, made after the server is closed, must not throw.
 */
package com.zdfutures.www.utils

import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.UserBean
import com.zdfutures.www.http.ApiClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SessionUtilsTest {
    @Test
    fun logoutEndsTheTokenOnTheServerBeforeReturning() {
        val app = RuntimeEnvironment.getApplication()
        Hawk.init(app).build()
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"errorCode":0,"retCode":0,"message":"ok"}"""))
            LoginState.setAppRestful(server.url("/").toString())
            // Caches a user with token "t-1" so the request has a token to carry.
            LoginCacheStore.saveUser(UserBean(userId = "u1", loginName = "demo", token = "t-1"))

            SessionUtils.logout(app)
            // If logout only queued the request, it would go out after this line without a token,
            // and the header check would fail.
            LoginCacheStore.saveUser(null)

            // Waits at most one second; with no request it returns null, and the !! fails the
            // test.
            val request = server.takeRequest(1, TimeUnit.SECONDS)!!
            assertEquals("t-1", request.getHeader(ApiClient.TOKEN_HEADER))
        }
        // With the server gone the call fails and is only logged.
        SessionUtils.logout(app)
    }
}
