/*
 * Checks IdentityVerifyActivity and BankCardBindActivity against a StubServer from
 * AccountTestSupport. Each test logs in as an account whose identity and bank card statuses on the
 * server differ from the others. Every controller is kept so tearDown can destroy it before
 * clearing the login and stopping the server. Status loads and submits complete asynchronously, so
 * each check waits with AccountTestSupport.waitFor.
 */
package dark.trade.order

import android.view.View
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginCacheStore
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class IdentityVerifyActivityTest {
    private lateinit var server: StubServer
    /**
     * Holds each controller built, including the BankCardBindActivity built directly, so tearDown
     * can destroy it.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        server = AccountTestSupport.startServer()
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        LoginCacheStore.clearCurrentUser()
        server.stop()
    }

    private fun open(): IdentityVerifyActivity =
        Robolectric.buildActivity(IdentityVerifyActivity::class.java).setup().also { controllers += it }.get()

    /** Jobs 5.4 and 5.5: the statuses as the server holds them; an approved identity lets the bank card open. */
    @Test
    fun showsTheStatusesAndOpensVerification() {
        login("newbie", "Newbie1234")
        val rejected = open()
        // The status text stays empty until the server's answer is shown, so its first non-empty
        // value marks the end of the load.
        waitFor { rejected.bindingView.tvIdCardStatus.text.isNotEmpty() }
        assertEquals("Rejected(Photo unreadable)", rejected.bindingView.tvIdCardStatus.text.toString())
        assertEquals(View.VISIBLE, rejected.bindingView.btnIdCard.visibility)
        rejected.bindingView.btnIdCard.performClick()
        // The button starts the next screen and finishes this one, so isFinishing signals that the
        // click was handled.
        waitFor { rejected.isFinishing }
        assertEquals(IdCardVerifyActivity::class.java.name, shadowOf(rejected).nextStartedActivity.component!!.className)

        // The default account of AccountTestSupport.login has an approved identity, so both
        // numbers are shown and the bank card button opens its screen.
        login()
        val approved = open()
        waitFor { approved.bindingView.tvBankCardStatus.text.isNotEmpty() }
        assertEquals("110101199001011234", approved.bindingView.tvIdCardStatus.text.toString())
        assertEquals("6222020000000001", approved.bindingView.tvBankCardStatus.text.toString())
        approved.bindingView.btnBankCard.performClick()
        waitFor { approved.isFinishing }
        assertEquals(BankCardBindActivity::class.java.name, shadowOf(approved).nextStartedActivity.component!!.className)
    }

    /** The bank card waits for the status to load and then for an approved identity. */
    @Test
    fun bankCardIsRefusedBeforeTheIdentityIsApproved() {
        login("trader2", "Trader1234")
        val activity = open()
        activity.bindingView.btnBankCard.performClick()
        assertNull("nothing before the status has loaded", ShadowToast.getTextOfLatestToast())
        waitFor { activity.bindingView.tvIdCardStatus.text.isNotEmpty() }
        activity.bindingView.btnBankCard.performClick()
        waitFor { toast() != null }
        assertEquals(activity.getString(R.string.id_card_not_verified), toast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** Job 5.6: each empty field has its hint; a full form binds the card on the server and closes. */
    @Test
    fun bindsABankCard() {
        login("trader2", "Trader1234")
        // Changes the account on the server before the screen opens; the screen is built directly
        // rather than through IdentityVerifyActivity.
        server.desk.account("trader2").kyc["idCardAuditStatus"] = 1
        val activity = Robolectric.buildActivity(BankCardBindActivity::class.java).setup().also { controllers += it }.get()
        val b = activity.bindingView
        val hints = listOf(R.string.bank_card_empty_hint, R.string.bank_name_empty_hint, R.string.branch_first_empty_hint,
            R.string.branch_second_empty_hint, R.string.branch_third_empty_hint)
        val fields = listOf(b.bankCardInput, b.bankNameInput, b.branchFirstInput, b.branchSecondInput, b.branchThirdInput)
        // The branch parts keep their trailing spaces. The server ends up with "Beijing Haidian
        // Road 1", so the three parts are joined exactly as typed.
        val values = listOf("6222020000000099", "ABC", "Beijing ", "Haidian ", "Road 1")
        // Each submit reports the hint for the first empty field, and that field is then filled.
        // The field order here must therefore match the order of the screen's checks, and after
        // five rounds every field is set.
        for (i in fields.indices) {
            // Reset so the wait below sees only the toast from this submit.
            ShadowToast.reset()
            b.submitButton.performClick()
            waitFor { toast() != null }
            assertEquals(activity.getString(hints[i]), toast())
            fields[i].setText(values[i])
        }
        ShadowToast.reset()
        b.submitButton.performClick()
        waitFor { activity.isFinishing }
        assertEquals(activity.getString(R.string.bind_success_hint), toast())
        val kyc = server.desk.account("trader2").kyc
        assertEquals("6222020000000099", kyc.getString("bankCard"))
        assertEquals("Beijing Haidian Road 1", kyc.getString("bankBranch"))
        // A newly bound card is stored with bankCardAuditStatus 0.
        assertTrue(kyc.getInteger("bankCardAuditStatus") == 0)
    }
}
