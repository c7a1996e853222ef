/*
 * Checks what three screens show for each error answer of a StubServer started in setUp: the bank
 * card form, the stop-order change screen and the favourite star. Each case goes through call,
 * which resets the toasts, clicks, waits for the progress dialog to close and returns the latest
 * toast. Codes that leave no toast are found in ShadowLog instead. Cases within a test run in
 * order, because later ones change shared state: the REST base URL, the networkStatus Hawk key,
 * the server's deadline and finally the server itself being stopped.
 */
package dark.trade.order

import android.content.Intent
import android.view.View
import com.google.gson.Gson
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.bean.ExchangeBean
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import dark.trade.order.AccountTestSupport.login
import dark.trade.order.AccountTestSupport.toast
import dark.trade.order.AccountTestSupport.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stub.StubServer

/** Job X.2 on real calls: each error code the stand-in answers, and what the screen shows for it. */
@RunWith(RobolectricTestRunner::class)
class ErrorRuleTest {
    private var server: StubServer? = null
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        server = AccountTestSupport.startServer()
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        LoginCacheStore.clearCurrentUser()
        Hawk.delete("networkStatus")
        ExchangeCache2.clear()
        server?.stop()
    }

    /** Clicks [button] and waits for the call to end (its progress dialog closes); the toast it left, or null. */
    private fun call(button: () -> Unit): String? {
        ShadowToast.reset()
        button()
        // Done only once a dialog exists and has closed; a null latest dialog does not count.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == false }
        return toast()
    }

    private fun logged(message: String) = ShadowLog.getLogs().any { it.msg == message }

    /** The bank card call (BankCardBindActivity's own code switch after ErrorMapper) through every code. */
    @Test
    fun bankCardCallShowsEachCodeByTheRule() {
        val server = server!!
        login("trader2", "Trader1234")
        // idCardAuditStatus 1 lets the bind request pass the identity check. The map is kept so
        // the cases below can change it.
        val kyc = server.desk.account("trader2").kyc.apply { put("idCardAuditStatus", 1) }
        val activity = Robolectric.buildActivity(BankCardBindActivity::class.java).setup().also { controllers += it }.get()
        val b = activity.bindingView
        listOf(b.bankNameInput to "ABC", b.branchFirstInput to "Beijing", b.branchSecondInput to "Haidian", b.branchThirdInput to "Road 1")
            .forEach { (field, text) -> field.setText(text) }
        fun submit(card: String): String? {
            b.bankCardInput.setText(card)
            return call { b.submitButton.performClick() }
        }
        // The dashes make the server answer 400, which the screen shows as param error.
        assertEquals("a malformed card number: HTTP 400", "param error", submit("6222-0200-0000-0099"))
        assertEquals("another code: its message", "A bank card number has 12 to 19 digits", submit("6222"))
        kyc["idCardAuditStatus"] = "approved" // a record the desk cannot read: its handler throws, HTTP 500
        assertEquals("server error", submit("6222020000000099"))
        kyc["idCardAuditStatus"] = 1

        // Restored to server.url after the networkStatus case, so the later cases reach the API
        // again.
        LoginState.setAppRestful(server.url + "v0/") // a node without the API: HTTP 404, mapped to 4000
        assertTrue(submit("6222020000000099")!!.startsWith("HTTP 404"))
        Hawk.put("networkStatus", 0)
        // With networkStatus 0, the same 404 leaves no toast.
        assertNull("4000 is shown only while networkStatus is 1", submit("6222020000000099"))
        LoginState.setAppRestful(server.url)

        // StubServer.MAX_BODY characters push the body past what the server reads, so the call
        // ends in an IO error that is logged rather than toasted.
        b.bankNameInput.setText("x".repeat(StubServer.MAX_BODY)) // a body the server will not read: 4002
        assertNull(submit("6222020000000099"))
        assertTrue(logged("IO异常"))
        b.bankNameInput.setText("ABC")
        server.deadlineMillis = 300
        // Holding the desk's lock keeps the server from answering within the 300 ms deadline.
        synchronized(server.desk) { assertNull(submit("6222020000000099")) } // the desk busy: HTTP 504
        assertTrue(logged("断网中，没有网络缓存"))
        server.stop()
        // Nulled so that tearDown does not stop the server a second time.
        this.server = null
        assertNull(submit("6222020000000099")) // the server unreachable: 4001
        assertTrue(logged("网络连接超时或者网络连接不可达"))
        assertEquals("the form stays open", false, activity.isFinishing)
    }

    /** The stop-order change (CloseOrderDialog, OrderSubmitCoroutine's own helpers) follows the same rule. */
    @Test
    fun stopOrderChangeShowsEachCodeByTheRule() {
        login()
        fun submit(orderId: String): Pair<CloseOrderDialog, String?> {
            val intent = Intent(RuntimeEnvironment.getApplication(), CloseOrderDialog::class.java).putExtra("orderId", orderId)
            val dialog = Robolectric.buildActivity(CloseOrderDialog::class.java, intent).setup().also { controllers += it }.get()
            return dialog to call { dialog.binding.btnSubmit.performClick() }
        }
        // An empty orderId is refused with 400, which the screen shows as param error.
        assertEquals("no orderId: HTTP 400", "param error", submit("").second)
        assertEquals("No such stop order", submit("P-none").second)
        // Logging the token out at the server makes the next call expire: no toast is shown and
        // LoginActivity2 starts.
        server!!.desk.logout(LoginCacheStore.getToken())
        val (expired, shown) = submit("P-none")
        assertNull(shown)
        assertEquals(LoginActivity2::class.java.name, shadowOf(expired).nextStartedActivity.component!!.className)
        server!!.stop()
        server = null
        // This screen's own switch toasts 504/4001/4002 (gaps/utils.md: toasts, not logging)
        assertEquals("网络连接超时或者网络连接不可达", submit("P-none").second)
    }

    /** The favourite star (ContractSelectActivity through HttpErrorHandler) shows the rule's toast only, once. */
    @Test
    fun favouriteStarShowsOnlyTheRulesToast() {
        login()
        // A contract the server does not know, so starring it gets a refusal.
        val json = """[{"contractCode":"zz2701","contractName":"Unlisted 2701","productCode":"zz","exchangeCode":"SHFE"}]"""
        ExchangeCache2.mergeContracts(Gson().fromJson(json, Array<ExchangeBean>::class.java).toList())
        val intent = Intent(RuntimeEnvironment.getApplication(), ContractSelectActivity::class.java).putExtra("type", 0)
        val list = Robolectric.buildActivity(ContractSelectActivity::class.java, intent).setup().also { controllers += it }.get().bindingView.recyclerView
        val star = {
            ShadowToast.reset()
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.Q).performClick()
        }
        star()
        waitFor { toast() != null }
        assertEquals("Unknown contract zz2701", toast())
        // The refusal shows exactly one toast, not one from each error layer.
        assertEquals(1, ShadowToast.shownToastCount())
        server!!.stop()
        server = null
        star()
        // The unreachable server gives 4001, which is logged under HttpErrorHandler and not
        // toasted.
        waitFor { ShadowLog.getLogsForTag("HttpErrorHandler").any { it.msg.startsWith("4001") } }
        assertNull("4001 is only logged", toast())
    }
}
