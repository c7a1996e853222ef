/*
 * Tests the device-token screen. The token saved in Hawk under deviceToken is shown, and a tap on
 * it copies it to the clipboard with a toast. The settings button starts a WebViewActivity, which
 * is then built from that intent to check the bundled page and that JavaScript is on.
 */
package dark.trade.order

import android.content.ClipboardManager
import android.content.Context
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import dark.trade.order.AccountTestSupport.toast
import dark.trade.order.AccountTestSupport.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceTokenActivityTest {
    @After
    fun tearDown() {
        // Removed so the token cannot reach a later test that reads the same Hawk key.
        Hawk.delete("deviceToken")
    }

    /** Jobs 5.1 and 5.2: the token is shown and copied; the info button opens the bundled page. */
    @Test
    fun showsCopiesTheTokenAndOpensTheInfoPage() {
        Hawk.put("deviceToken", "tok-42")
        val controller = Robolectric.buildActivity(DeviceTokenActivity::class.java).setup()
        val activity = controller.get()
        assertEquals("tok-42", activity.bindingView.tokenText.text.toString())
        activity.bindingView.tokenText.performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("tok-42", clipboard.primaryClip!!.getItemAt(0).text.toString())
        waitFor { toast() == activity.getString(R.string.V1) }
        activity.bindingView.settingsButton.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
        assertEquals("file:///android_asset/sike.html", shadowOf(web.get().bindingView.webView).lastLoadedUrl)
        assertEquals(true, web.get().bindingView.webView.settings.javaScriptEnabled)
        // Opening the asset throws if sike.html is not bundled, so the loaded URL points at a file
        // that exists.
        web.get().assets.open("sike.html").close()
        web.pause().stop().destroy()
        controller.pause().stop().destroy()
    }
}
