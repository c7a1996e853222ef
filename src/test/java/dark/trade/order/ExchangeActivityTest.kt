/*
 * Drives ExchangeActivity under Robolectric against caches seeded with two exchanges and three
 * contracts. It checks that each exchange becomes a collapsible block whose product chips filter
 * its contract list, and that a contract cell toggles a favourite on a StubServer. setUp fills
 * ExchangeCache2 before open() runs, so a test that needs other cache contents changes them
 * between the two calls. Favourite changes show up as OptionalSuccessEvent posts counted in
 * events, and these only arrive once the test has registered itself on the default EventBus.
 */
package dark.trade.order

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.adapter.ContractAdapter
import com.zdfutures.www.adapter.NameSelectAdapter
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.databinding.ItemExchangeBinding
import com.zdfutures.www.event.OptionalSuccessEvent
import com.zdfutures.www.http.ApiClient
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stub.StubServer

/** Jobs 16.4 (exchanges → products → contracts) and 16.5 (a contract cell adds or removes a favourite at the stand-in). */
@RunWith(RobolectricTestRunner::class)
class ExchangeActivityTest {
    /**
     * Assigned only in open(); tearDown reads it without a check, so each test here opens the
     * activity.
     */
    private lateinit var controller: ActivityController<ExchangeActivity>
    private var server: StubServer? = null
    /**
     * Number of OptionalSuccessEvent posts received; the favourite tests wait for it to reach 1,
     * then 2, to know that each add or remove has finished.
     */
    private var events = 0

    @Subscribe
    fun onOptional(e: OptionalSuccessEvent) {
        events++
    }

    @Before
    fun setUp() {
        Hawk.init(RuntimeEnvironment.getApplication()).build()
        val gson = Gson()
        // The exchange order fixes the block order: block(0) is Shanghai and block(1) is Dalian.
        ExchangeCache2.setExchangeList(gson.fromJson("""[{"exchangeCode":"SHFE","exchangeId":"SHFE","exchangeName":"Shanghai"},
            {"exchangeCode":"DCE","exchangeId":"DCE","exchangeName":"Dalian"}]""", Array<ExchangeBean>::class.java).toList())
        // The Shanghai block lists rb2705 and then cu2703, so its chips are All followed by those
        // two product names, and chip 2 selects cu.
        ExchangeCache2.mergeContracts(gson.fromJson("""[
            {"contractCode":"rb2705","productCode":"rb","productName":"螺纹钢","exchangeId":"SHFE"},
            {"contractCode":"cu2703","productCode":"cu","productName":"沪铜","exchangeId":"SHFE"},
            {"contractCode":"i2709","productCode":"i","productName":"铁矿石","exchangeId":"DCE"}]""", Array<ExchangeBean>::class.java).toList())
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        ExchangeCache2.clear()
        LoginCacheStore.clearCurrentUser()
        server?.stop()
    }

    private fun open(): ExchangeActivity {
        controller = Robolectric.buildActivity(ExchangeActivity::class.java).setup()
        return controller.get()
    }

    private fun ExchangeActivity.block(i: Int) = ItemExchangeBinding.bind(bindingView.llContainer.getChildAt(i))

    /**
     * A Robolectric RecyclerView has no size of its own, so it is scrolled, measured and laid out
     * in a 1080 by 1920 frame first. Without that layout the holder lookup returns null and the !!
     * throws.
     */
    private fun RecyclerView.click(p: Int) {
        scrollToPosition(p)
        measure(0, 0)
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(p)!!.itemView.performClick()
    }

    private fun RecyclerView.codes() = (adapter as ContractAdapter).data.map { it.contractCode }

    @Test
    fun blocksExpandAndProductChipsFilterTheContracts() {
        val a = open()
        assertEquals(2, a.bindingView.llContainer.childCount)
        val shfe = a.block(0)
        assertEquals("Shanghai", shfe.tvExchangeName.text.toString())
        assertEquals(listOf("All", "螺纹钢", "沪铜"), (shfe.rvNames.adapter as NameSelectAdapter).data.map { it.name })
        assertEquals(listOf("rb2705", "cu2703"), shfe.rvContracts.codes())

        // Tapping llItem opens the block's content; the second tap further down closes it again.
        shfe.llItem.performClick()
        assertEquals(View.VISIBLE, shfe.llContent.visibility)
        // Chip 2 is the second product, so only cu2703 is left.
        shfe.rvNames.click(2)
        assertEquals(listOf("cu2703"), shfe.rvContracts.codes())
        assertTrue((shfe.rvNames.adapter as NameSelectAdapter).data[2].select)
        // Lays the chips out in a 1080-wide, 200-high strip so their edges can be compared: chip 2
        // must start after chip 1 ends and stay within the width.
        shfe.rvNames.run { measure(0, 0); layout(0, 0, 1080, 200) }
        val chips = (0..2).map { shfe.rvNames.findViewHolderForAdapterPosition(it)!!.itemView }
        assertTrue(chips[2].left >= chips[1].right && chips[2].right <= 1080)
        assertNotEquals((chips[1].background.current as ColorDrawable).color, (chips[2].background.current as ColorDrawable).color)
        shfe.rvNames.click(0)
        assertEquals(listOf("rb2705", "cu2703"), shfe.rvContracts.codes())
        shfe.llItem.performClick()
        assertEquals(View.GONE, shfe.llContent.visibility)

        // One control toggles every block: the first tap opens both blocks and the second tap
        // closes both.
        a.bindingView.llExpandAll.performClick()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(a.block(0).llContent.visibility, a.block(1).llContent.visibility))
        a.bindingView.llExpandAll.performClick()
        assertEquals(listOf(View.GONE, View.GONE), listOf(a.block(0).llContent.visibility, a.block(1).llContent.visibility))
    }

    @Test
    fun aContractCellAddsThenRemovesAFavouriteAndShowsTheServersRefusal() {
        // The server is started with pointApp called, and a user is logged in and stored in
        // LoginCacheStore, all before the activity opens.
        server = StubServer.start(tickMillis = 0).also { it.pointApp() }
        val api = ApiClient.getApiService(RuntimeEnvironment.getApplication())
        runBlocking {
            val body = mapOf("loginName" to "demo", "password" to "Demo1234", "loginSource" to "APP", "mac" to "")
            LoginCacheStore.saveUser(api.login(body).data)
        }
        EventBus.getDefault().register(this)
        val shfe = open().block(0)
        shfe.llItem.performClick()
        // Idles the main looper every 10 ms for up to 5 seconds and then asserts the condition, so
        // a timeout fails the test.
        val waitFor = { done: () -> Boolean ->
            val end = System.currentTimeMillis() + 5000
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertTrue(done())
        }
        shfe.rvContracts.click(1)
        waitFor { events == 1 }
        // After the add, the cached bean under cu27030 is marked isOption, and the server's list
        // includes cu2703.
        assertTrue(ExchangeCache.getExchangeBean("cu27030")!!.isOption)
        assertTrue(runBlocking { api.getOptionalList().data!! }.any { it.contractId == "cu2703" })
        shfe.rvContracts.click(1)
        waitFor { events == 2 }
        assertTrue(runBlocking { api.getOptionalList().data!! }.none { it.contractId == "cu2703" })

        // The server refuses rb2705 with an already-a-favourite toast and no event is posted, so
        // events stays at 2.
        shfe.rvContracts.click(0)
        waitFor { ShadowToast.getTextOfLatestToast() == "rb2705 is already a favourite" }
        assertEquals(2, events)
    }

    @Test
    fun exchangesWhoseContractsAreNotLoadedShowEmptyBlocks() {
        // Cleared after setUp, so the blocks still come from the exchange list but their contract
        // lists are empty.
        ExchangeCache2.setExchangeContractMap(null)
        val a = open()
        assertEquals(2, a.bindingView.llContainer.childCount)
        assertEquals(emptyList<String>(), a.block(0).rvContracts.codes())
    }

    @Test
    fun aContractMissingFromTheCacheIsRemovedAfterItIsAdded() {
        server = AccountTestSupport.startServer()
        AccountTestSupport.login()
        // Stores null under cu27030 before opening, so both the add and the remove run without a
        // cached bean.
        ExchangeCache.put("cu27030", null)
        EventBus.getDefault().register(this)
        val shfe = open().block(0)
        shfe.llItem.performClick()
        val api = ApiClient.getApiService(RuntimeEnvironment.getApplication())
        shfe.rvContracts.click(1)
        AccountTestSupport.waitFor { events == 1 }
        shfe.rvContracts.click(1)
        AccountTestSupport.waitFor { events == 2 }
        assertTrue(runBlocking { api.getOptionalList().data!! }.none { it.contractId == "cu2703" })
    }
}
