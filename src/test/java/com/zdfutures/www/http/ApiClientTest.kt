/*
 * Drives ApiClient's service against an OkHttp MockWebServer, whose "/node/" url is set as the
 * REST base before each test, and reads back the recorded requests. The first test checks that
 * login posts its JSON body without a token header and that the token from the reply goes out on
 * the next call. The second checks that the node list is fetched from the bootstrap url. The third
 * checks that logoutNow calls logout, drops the cached user and opens the login screen in a
 * cleared task. Replies are queued in call order because MockWebServer serves them first in, first
 * out.
 */
package com.zdfutures.www.http

import android.app.Application
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.UserBean
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        Hawk.init(app).build()
        server.start()
        // Paths are appended to this base, so login goes to "/node/api/login".
        LoginState.setAppRestful(server.url("/node/").toString())
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun loginPostsTheBodyAndParsesTheEnvelope() = runBlocking {
        server.enqueue(MockResponse().setBody(
            """{"errorCode":0,"retCode":0,"message":"ok","data":{"userId":"u1","loginName":"demo","token":"tk1"}}"""))
        // A non-zero code must come back as a parsed envelope, with retCode and message filled in.
        server.enqueue(MockResponse().setBody("""{"errorCode":1001,"retCode":1001,"message":"no such exchange","data":null}"""))
        val body = JSONObject().apply { put("loginName", "demo"); put("password", "Demo1234"); put("loginSource", "APP") }

        val login = ApiClient.getApiService(app).login(body)
        // Saving the user is what puts tk1 on the following request.
        LoginCacheStore.saveUser(login.data)
        val contracts = ApiClient.getApiService(app).getContracts(mapOf("exchangeId" to "SHFE"))

        // takeRequest returns requests in arrival order, so the first one is the login.
        val first = server.takeRequest()
        assertEquals("/node/api/login", first.path)
        assertNull(first.getHeader(ApiClient.TOKEN_HEADER))
        // Comparing parsed JSON objects instead of text makes key order irrelevant.
        assertEquals(body, JSONObject.parseObject(first.body.readUtf8()))
        assertEquals(0, login.errorCode)
        assertEquals("tk1", login.data!!.token)
        val second = server.takeRequest()
        assertEquals("tk1", second.getHeader(ApiClient.TOKEN_HEADER))
        assertEquals(1001, contracts.retCode)
        assertEquals("no such exchange", contracts.message)
    }

    @Test
    fun nodeDirectoryComesFromTheBootstrapUrl() = runBlocking {
        LoginState.bootstrapUrl = server.url("/boot").toString()
        server.enqueue(MockResponse().setBody(
            """[{"app":{"name":"Demo","restful":"http://127.0.0.1:1/","websocket":"ws://127.0.0.1:1/trade"},"log":"0"}]"""))

        val nodes = ApiClient.appApi(app, 1).getAppOtherServices()!!

        // The client appends "/api/services" to the bootstrap url.
        assertEquals("/boot/api/services", server.takeRequest().path)
        assertEquals("http://127.0.0.1:1/", nodes[0].app!!.restful)
    }

    @Test
    fun logoutDropsTheUserAndOpensLoginInANewTask() = runBlocking {
        LoginCacheStore.saveUser(UserBean("u1", "demo", "Demo", "tk1"))
        server.enqueue(MockResponse().setBody("""{"errorCode":0,"retCode":0,"message":"ok"}"""))

        ApiClient.logoutNow(app)

        assertEquals("/node/api/logout", server.takeRequest().path)
        assertNull(LoginCacheStore.currentUser())
        // Robolectric records activities started on the application, so the intent launched by
        // logoutNow can be read here.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("dark.trade.order.LoginActivity2", intent.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK means the login screen replaces whatever task stack was open.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
