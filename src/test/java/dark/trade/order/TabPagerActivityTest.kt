/*
 * Builds TabPagerActivity under Robolectric and checks three things: the pager ignores swipes, the
 * tab strip holds two text tabs, and clicking the second tab moves both the pager and the tab
 * strip to index 1 while both page fragments stay attached.
 */
package dark.trade.order

import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 17.3: a tab tap selects its page; swiping is off. */
@RunWith(RobolectricTestRunner::class)
class TabPagerActivityTest {

    @Test
    fun aTabTapShowsItsPage() {
        val controller = Robolectric.buildActivity(TabPagerActivity::class.java).setup()
        val b = controller.get().bindingView
        assertFalse(b.viewPager.isUserInputEnabled)
        assertEquals(listOf("First", "Second"), (0 until b.tabLayout.childCount).map { (b.tabLayout.getChildAt(it) as TextView).text.toString() })
        b.tabLayout.getChildAt(1).performClick()
        // Runs whatever the tab click queued on the main looper before the pager and the tab strip
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, b.viewPager.currentItem)
        assertEquals(1, b.tabLayout.currentTab)
        // Collects the text of every attached fragment whose root view is a TextView. Comparing as
        // a set ignores the order in which the fragments were attached.
        val pages = controller.get().supportFragmentManager.fragments.mapNotNull { (it.view as? TextView)?.text?.toString() }
        assertEquals(setOf("First", "Second"), pages.toSet())
        controller.pause().stop().destroy()
    }
}
