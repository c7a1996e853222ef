/*
 * Drives the password change screen under Robolectric. One test logs in against a StubServer and
 * submits a valid change, then follows the server's stored password, the confirmation pop-up, the
 * cleared token and the login screen it starts. The other runs with no server, submits invalid
 * triples and reads the toast each one produces. Both tests use submit, which fills the three
 * fields of the screen held by controller and clicks confirm, so controller must be built before
 * submit is called.
 */
package dark.trade.order

import android.view.View
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.popwindow.DefaultPopWindow
import dark.trade.order.AccountTestSupport.login
import dark.trade.order.AccountTestSupport.toast
import dark.trade.order.AccountTestSupport.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class ChangePasswordActivityTest {
    private var server: StubServer? = null
    private lateinit var controller: ActivityController<ChangePasswordActivity>

    @After
    fun tearDown() {
        // Runs after both tests, so each test must assign controller. The user is cleared so a
        // login does not carry into the next test, and server is null in the rule test, hence the
        // safe call.
        controller.pause().stop().destroy()
        LoginCacheStore.clearCurrentUser()
        server?.stop()
    }

    private fun submit(old: String, new: String, confirm: String): ChangePasswordActivity = controller.get().apply {
        bindingView.etOldPassword.setText(old)
        bindingView.etNewPassword.setText(new)
        bindingView.etConfirmPassword.setText(confirm)
        bindingView.btnConfirm.performClick()
    }

    /** Job 5.3: the new password is stored on the server, then the session ends and login opens. */
    @Test
    fun changedPasswordEndsTheSessionAndOpensLogin() {
        server = AccountTestSupport.startServer()
        login()
        controller = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup()
        val activity = submit("Demo1234", "Fresh5678", "Fresh5678")
        waitFor { server!!.desk.account("demo").password == "Fresh5678" }
        // The pop-up sits in a private lazy field, read by reflection. Waiting for isInitialized
        // shows that the screen created it after the server replied.
        val pop = activity.javaClass.getDeclaredField("popWindowLazy").apply { isAccessible = true }.get(activity) as Lazy<*>
        waitFor { pop.isInitialized() }
        (pop.value as DefaultPopWindow).findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { LoginCacheStore.getToken().isEmpty() }
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // removeSuffix("2") lets the started class be either LoginActivity or the same name with a
        // trailing 2.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className.removeSuffix("2"))
    }

    /** The checks run in order, each with its own message, and nothing is sent before all pass. */
    @Test
    fun eachPasswordRuleHasItsMessage() {
        controller = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup()
        val app = controller.get()
        fun message(old: String, new: String, confirm: String): String? {
            // Reset before every submit, so a toast left by an earlier case cannot satisfy the
            // wait.
            ShadowToast.reset()
            submit(old, new, confirm)
            waitFor { toast() != null }
            return toast()
        }
        val format = app.getString(R.string.password_format_tip)
        assertEquals(format, message("", "Fresh5678", "Fresh5678"))
        assertEquals(format, message("Demo1234", "", ""))
        assertEquals("no upper case", format, message("Demo1234", "fresh5678", "fresh5678"))
        assertEquals("too short", format, message("Demo1234", "Fr5678", "Fr5678"))
        assertEquals(app.getString(R.string.new_password_same_as_old), message("Demo1234", "Demo1234", "Demo1234"))
        assertEquals(app.getString(R.string.confirm_password_empty), message("Demo1234", "Fresh5678", ""))
        assertEquals(app.getString(R.string.password_not_match), message("Demo1234", "Fresh5678", "Fresh5679"))
        // None of the invalid cases started an activity, so nothing was sent on to a later step.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
