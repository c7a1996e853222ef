/*
 * Robolectric tests that each choice screen writes its value to LoginState or AppSettings as soon
 * as the user acts, and shows that value again when a new instance of the screen opens. Every
 * screen is opened through open, so tearDown can destroy it. tearDown then deletes the Hawk keys
 * these choices are stored under, so each test starts from the stored defaults.
 */
package dark.trade.order

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.AppSettings
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.QuotaHeaderBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Jobs 15.1–15.7: each choice is stored at once and shown again when the screen is opened anew. */
@RunWith(RobolectricTestRunner::class)
class SettingsChoicesTest {
    /**
     * Collects every controller so tearDown can destroy screens opened more than once in a test.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> open(cls: Class<T>): T =
        Robolectric.buildActivity(cls, Intent()).setup().also { controllers += it }.get()

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        listOf("themeIndex", "fontSizePercent", "followSystem", "language", "navStyle", "tabOrder", "defaultQuantity",
            "firstQuotaHeaders", "secondQuotaHeaders").forEach { Hawk.delete(it) }
    }

    /**
     * Idles the main looper so a toast posted by the click is shown, then returns the latest toast
     * text, or null if none was shown.
     */
    private fun toast(): String? = shadowOf(Looper.getMainLooper()).idle().let { ShadowToast.getTextOfLatestToast() }

    /**
     * A selected option is drawn with a ColorDrawable background; any other background counts as
     * not selected.
     */
    private fun selected(v: View) = v.background is ColorDrawable

    @Test
    fun themeChoiceIsStoredAndHighlightedAgain() {
        open(ThemeChooserActivity::class.java).bindingView.themeView4.performClick()
        assertEquals(4, LoginState.themeIndex)
        val again = open(ThemeChooserActivity::class.java).bindingView
        assertTrue(selected(again.themeView4))
        assertFalse(selected(again.themeView0))
    }

    @Test
    fun fontSizeIsSavedOnEveryChangeAndShownAgain() {
        // Setting the progress is enough to store 80, so the value is saved on each change without
        // a confirm step.
        open(FontSizeActivity::class.java).bindingView.M2.progress = 80
        assertEquals(80, LoginState.getFontSizePercent())
        val again = open(FontSizeActivity::class.java).bindingView
        assertEquals(80, again.M2.progress)
        // The label ends with the percentage after a full-width colon, matching the restored
        // progress.
        assertTrue(again.O2.text.endsWith("：80%"))
    }

    @Test
    fun languageChoiceRestartsMainActivityAndIsMarkedAgain() {
        val activity = open(LanguageSelectActivity::class.java)
        activity.bindingView.itemEnglish.performClick()
        assertEquals("en", AppSettings.getLanguage())
        assertFalse(AppSettings.isFollowSystem())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The flags must equal exactly these two, so MainActivity starts in a new task that
        // replaces the old one under the new language.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        assertTrue(activity.isFinishing)
        val again = open(LanguageSelectActivity::class.java).bindingView
        assertNotNull(again.markEnglish.background)
        // The Chinese mark has neither a background nor an image, so only the English one is
        // marked.
        assertEquals(null, again.markChinese.background)
        assertEquals(null, again.markChinese.drawable)
    }

    @Test
    fun navStyleIsStoredAndHighlightedAgain() {
        open(NavStyleActivity::class.java).bindingView.M2.performClick()
        assertEquals(2, LoginState.getNavStyle())
        val again = open(NavStyleActivity::class.java).bindingView
        assertTrue(selected(again.M2))
        assertFalse(selected(again.N2))
    }

    @Test
    fun tabOrderIsStoredAndHighlightedAgain() {
        open(TabOrderActivity::class.java).bindingView.P2.performClick()
        assertEquals(2, LoginState.getTabOrder())
        val again = open(TabOrderActivity::class.java).bindingView
        assertTrue(selected(again.P2))
        assertFalse(selected(again.M2))
    }

    @Test
    fun quantityIsSavedOnConfirmAndEmptyIsRefused() {
        val b = open(QuantityActivity::class.java).bindingView
        b.quantityInput.setText("")
        b.confirmButton.performClick()
        // An empty input is refused with a toast, and the stored quantity stays at 1.
        assertEquals("o5", toast())
        assertEquals(1, LoginState.getDefaultQuantity())
        // 99999999999 is larger than the Int maximum of 2147483647, and it is refused with the
        // same toast as the empty input.
        b.quantityInput.setText("99999999999")
        b.confirmButton.performClick()
        assertEquals("o5", toast())
        assertEquals(1, LoginState.getDefaultQuantity())
        b.quantityInput.setText("7")
        b.confirmButton.performClick()
        assertEquals(7, LoginState.getDefaultQuantity())
        // The reopened screen fills the input from the stored 7.
        assertEquals("7", open(QuantityActivity::class.java).bindingView.quantityInput.text.toString())
    }

    private fun clickRow(list: RecyclerView, row: Int) {
        // Idles so the list lays out its rows before the holder at row is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    @Test
    fun quoteColumnsAreToggledAndTheLastOneIsKept() {
        // Starts the second header list with exactly one selected column, Last, and Bid
        // unselected.
        LoginState.setSecondQuotaHeaders(listOf(QuotaHeaderBean("Last", true), QuotaHeaderBean("Bid", false)))
        val b = open(QuotaActivity::class.java).bindingView
        // Tapping row 3 in M2 turns on item 3 of the first header list.
        clickRow(b.M2, 3)
        assertTrue(LoginState.getFirstQuotaHeaders()!![3].select)
        // Tapping the only selected column in L2 shows a toast, and the column stays selected
        // instead of leaving the list with none.
        clickRow(b.L2, 0)
        assertEquals("Ra", toast())
        assertTrue(LoginState.getSecondQuotaHeaders()!![0].select)
        val again = open(QuotaActivity::class.java).bindingView
        shadowOf(Looper.getMainLooper()).idle()
        // A new QuotaActivity still shows first-list item 3 as selected, so the toggle was stored.
        assertEquals(true, (again.M2.adapter as com.zdfutures.www.adapter.QuotaAdapter).getItem(3).select)
    }
}
