/*
 * Checks that ServerSelectActivity lists the services saved through LoginState and that tapping
 * one finishes the screen with result code 111 and that node's name in the "name" extra.
 */
package dark.trade.order

import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.ServicesBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServerSelectActivityTest {

    /** Job 4.5: the saved nodes are listed by name; a tap answers resultCode 111 with that "name". */
    @Test
    fun tappedNodeIsReturnedByName() {
        LoginState.saveServices(listOf(ServicesBean(ServicesBean.App("North")), ServicesBean(ServicesBean.App("South"))))
        val activity = Robolectric.buildActivity(ServerSelectActivity::class.java).setup().get()
        val list = activity.bindingView.serverList
        // count is the ListView adapter's row count, so two saved services give two rows.
        assertEquals(2, list.adapter.count)
        // Position 1 is the second saved entry, so the expected name is South.
        shadowOf(list).performItemClick(1)
        assertTrue(activity.isFinishing)
        assertEquals(111, shadowOf(activity).resultCode)
        assertEquals("South", shadowOf(activity).resultIntent.getStringExtra("name"))
    }
}
