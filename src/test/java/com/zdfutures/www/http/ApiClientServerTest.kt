/*
 * Runs ApiClient's service against a StubServer that is started and pointed at in each test, after
 * Hawk has been initialised. The tests cover token life through login and logout, the password
 * check with a one-use captcha, placing and cancelling a condition order, and the daily statement
 * built from a fill. desk.tick() moves the quotes at points the test chooses, and desk.captchaCode
 * reads the expected captcha answer. tearDown clears the cached user and stops the server.
 */
package com.zdfutures.www.http

import android.content.Context
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Base64
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.StubServer
import stub.WRONG_CAPTCHA

/** The app's REST client against the stand-in server: sessions, captcha, condition orders and statements. */
@RunWith(RobolectricTestRunner::class)
class ApiClientServerTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    /**
     * A getter, so every use asks ApiClient for the service again instead of keeping one instance.
     */
    private val api get() = ApiClient.getApiService(ctx)

    @Before
    fun setUp() {
        Hawk.init(ctx).build()
        server = StubServer.start(tickMillis = 0)
        server.pointApp()
    }

    @After
    fun tearDown() {
        // Clearing the user keeps one test's token out of the next.
        LoginCacheStore.clearCurrentUser()
        server.stop()
    }

    private fun credentials(password: String = "Demo1234") =
        mapOf("loginName" to "demo", "password" to password, "loginSource" to "APP", "mac" to "")

    /**
     * Logs in with the right password and caches the returned user, whose token later calls then
     * carry.
     */
    private fun login() = runBlocking { LoginCacheStore.saveUser(api.login(credentials()).data) }

    @Test
    fun loginGivesATokenThatAuthorisesCallsUntilLogout() = runBlocking {
        // The node list from appApi(ctx, 1) must give this server's url as the first node's
        // restful address.
        assertEquals(server.url, ApiClient.appApi(ctx, 1).getAppOtherServices()!![0].app!!.restful)
        // With no cached user, the server answers errorCode -1.
        assertEquals("no token", -1, api.getAuthInfo().errorCode)
        login()
        val auth = api.getAuthInfo()
        assertEquals(0, auth.errorCode)
        // "10001" is the userId the server hands to the demo login.
        assertEquals("10001", auth.data!!.userId)
        assertEquals(0, api.logout().errorCode)
        // After logout, the same token is refused with -1 again.
        assertEquals("ended token", -1, api.getAuthInfo().errorCode)
    }

    @Test
    fun loginChecksThePasswordAndAOneTimeCaptcha() = runBlocking {
        assertNotEquals(0, api.login(credentials("Wrong1234")).errorCode)
        val captcha = api.getCaptcha().data!!
        // imageCode is a data URI: the Base64 text after the comma decodes to image bytes, which
        // must start with 0x89 'P' 'N' 'G'.
        val png = Base64.getDecoder().decode(captcha.imageCode.substringAfter(","))
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.copyOf(4))
        val code = server.desk.captchaCode(captcha.imageId)!!
        // Picks a four-digit answer that is certain to be wrong: "1111" when the real code is
        // "0000", otherwise "0000".
        val wrong = if (code == "0000") "1111" else "0000"
        assertEquals(WRONG_CAPTCHA, api.login(credentials() + mapOf("imageId" to captcha.imageId, "imageCode" to wrong)).errorCode)
        // The right code for the same imageId now fails too, so a single wrong try uses the
        // captcha up.
        assertEquals("used up", WRONG_CAPTCHA, api.login(credentials() + mapOf("imageId" to captcha.imageId, "imageCode" to code)).errorCode)
        val fresh = api.getCaptcha().data!!
        // A fresh captcha, answered with the code read from the desk, logs in.
        val ok = api.login(credentials() + mapOf("imageId" to fresh.imageId, "imageCode" to server.desk.captchaCode(fresh.imageId)!!))
        assertEquals(0, ok.errorCode)
    }

    /**
     * Builds a market ("M") sell ("S") condition order on rb2705, with volume and dealOrderVolume
     * set to the same value.
     */
    private fun sell(volume: String, trigger: String) = mapOf<String, Any?>(
        "contractId" to "rb2705", "direction" to "S", "volume" to volume, "dealOrderVolume" to volume, "orderType" to "M",
        "orderPrice" to 0, "triggerPrice" to trigger, "triggerCondition" to 1, "timeConditionType" to 0,
        "dealProfitTriggerPrice" to "", "dealLossTriggerPrice" to ""
    )

    @Test
    fun conditionOrdersAreCheckedAndOnlyPendingOnesChange() = runBlocking {
        login()
        // An order with volume "0" must be refused.
        assertNotEquals(0, api.placeOrder(sell("0", "3000")).errorCode)
        // With a trigger of 99999 the order stays pending, in state 0.
        val far = api.placeOrder(sell("1", "99999")).data!!
        assertEquals(0, far.state)
        assertEquals(0, api.cancelOrder(mapOf("orderId" to far.orderId)).errorCode)
        // A second cancel fails because only a pending order can change.
        assertNotEquals("no longer pending", 0, api.cancelOrder(mapOf("orderId" to far.orderId)).errorCode)
    }

    @Test
    fun statementIsMadeFromTheDaysFillsAndPositions() = runBlocking {
        login()
        val today = LocalDate.now()
        // Before any trade, today's statement holds the rb2705 position and no fills.
        val before = api.getPositionDetails(mapOf("settleDate" to today.toString())).data!!
        assertEquals(listOf("rb2705"), before.positionRecordList.map { it.contractCode })
        assertEquals(0, before.dealRecordList.size)

        api.placeOrder(sell("2", "1")) // reached at once: sells the 2 lots bought at 3480 on the next quote
        // One tick supplies the quote on which the order fills.
        server.desk.tick()
        val after = api.getPositionDetails(mapOf("settleDate" to today.toString())).data!!
        assertEquals(0, after.positionRecordList.size)
        assertEquals(1, after.dealRecordList.size)
        val offset = after.offsetDealRecordList.single()
        assertEquals(3480.0, offset.openPrice.toDouble(), 1e-9)
        // The realised gain is (closePrice − 3480) × 2 × 10, formatted to two decimals in
        // Locale.ROOT so the decimal point is always '.'; a close of 3490 gives "200.00".
        assertEquals(String.format(Locale.ROOT, "%.2f", (offset.closePrice.toDouble() - 3480) * 2 * 10), offset.offsetGainLoss)
        assertEquals(offset.offsetGainLoss, after.userFund.offsetGainLoss)
        assertEquals("2 lots at 3 a lot", "6.00", after.userFund.systemFee)

        // Steps back from yesterday over Saturday and Sunday, so a run on a Monday lands on the
        // previous Friday.
        var lastWeekday = today.minusDays(1)
        while (lastWeekday.dayOfWeek == DayOfWeek.SATURDAY || lastWeekday.dayOfWeek == DayOfWeek.SUNDAY) lastWeekday = lastWeekday.minusDays(1)
        val earlier = api.getPositionDetails(mapOf("settleDate" to lastWeekday.toString())).data!!
        // The earlier day still shows the position and no fills, because the sale happened today.
        assertEquals(1, earlier.positionRecordList.size)
        assertEquals(0, earlier.dealRecordList.size)
        // A future date returns data whose userFund is null.
        assertNull("not settled yet", api.getPositionDetails(mapOf("settleDate" to today.plusDays(1).toString())).data!!.userFund)
    }
}
