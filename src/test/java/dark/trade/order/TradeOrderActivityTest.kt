package dark.trade.order

import android.os.Looper
import com.zdfutures.www.app.PositionCache
import com.zdfutures.www.bean.Trade3003Bean
import com.zdfutures.www.event.Trade3003WsEvent
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The other condition-order copy (job 10.1): it lists the triggered orders (state 1) and relists on a 3003 push. */
@RunWith(RobolectricTestRunner::class)
class TradeOrderActivityTest {
    private val screen = Robolectric.buildActivity(TradeOrderActivity::class.java)

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
        PositionCache.clear()
    }

    private fun order(id: String, state: Int) = PositionCache.put("10001", Trade3003Bean().apply { orderId = id; this.state = state })

    @Test
    fun listsTriggeredOrdersAndRelistsOnPush() {
        order("C1", 0); order("C2", 1)
        val a = screen.setup().get()
        assertEquals(listOf("C2"), a.adapter.data.map { it.orderId })
        order("C1", 1)
        EventBus.getDefault().post(Trade3003WsEvent())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("C1", "C2"), a.adapter.data.map { it.orderId }.toSet())
    }
}
