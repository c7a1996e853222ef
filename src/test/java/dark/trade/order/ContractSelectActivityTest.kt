/*
 * Tests the contract picker over four contracts of two products, merged into ExchangeCache2 in
 * setUp, with rb2710 and cu2702 marked as favourites. The screen's type extra decides what a
 * picked row does: 0 opens the chart, while 2 and 3 return a result with codes 333 and 222. Rows
 * are read through the adapter and searched by setting the search field's text. They are clicked
 * after a forced measure and layout. The last test logs in against a StubServer and registers this
 * object on EventBus to count the OptionalSuccessEvent posts that the star sends.
 */
package dark.trade.order

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.event.OptionalSuccessEvent
import com.zdfutures.www.http.ApiClient
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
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

/** Jobs 16.1 (search and filters), 16.2 (pick by type) and 16.3 (star a favourite, against the stand-in). */
@RunWith(RobolectricTestRunner::class)
class ContractSelectActivityTest {
    private val controllers = ArrayList<ActivityController<ContractSelectActivity>>()
    private var server: StubServer? = null
    /**
     * Counts OptionalSuccessEvent posts; only the star test registers this object to receive them.
     */
    private var events = 0

    @Subscribe
    fun onOptional(e: OptionalSuccessEvent) {
        events++
    }

    @Before
    fun setUp() {
        Hawk.init(RuntimeEnvironment.getApplication()).build()
        // rb2705 and cu2702 carry isMain 1 and pass the main-only filter, while the other two
        // contracts do not.
        val json = """[{"contractCode":"rb2705","contractName":"螺纹钢2705","productCode":"rb","exchangeCode":"SHFE","isMain":1},
            {"contractCode":"rb2710","contractName":"螺纹钢2710","productCode":"rb","exchangeCode":"SHFE"},
            {"contractCode":"cu2702","contractName":"沪铜2702","productCode":"cu","exchangeCode":"SHFE","isMain":1},
            {"contractCode":"cu2703","contractName":"沪铜2703","productCode":"cu","exchangeCode":"SHFE"}]"""
        val beans = Gson().fromJson(json, Array<ExchangeBean>::class.java).toList()
        ExchangeCache2.mergeContracts(beans)
        // beans[1] and beans[2] are rb2710 and cu2702, the favourites that the favourites filter
        // shows.
        ExchangeCache2.setOptionalContracts(listOf(beans[1], beans[2]))
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        // Only the star test registers, so the check avoids unregistering an object that never was
        // registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        ExchangeCache2.clear()
        LoginCacheStore.clearCurrentUser()
        server?.stop()
    }

    private fun open(type: Int): ContractSelectActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ContractSelectActivity::class.java).putExtra("type", type)
        return Robolectric.buildActivity(ContractSelectActivity::class.java, intent).also { controllers += it }.setup().get()
    }

    private fun ContractSelectActivity.codes(): List<String> {
        val list = bindingView.recyclerView
        // The codes come back in the adapter's order, which the assertions compare as ordered
        // lists.
        return (0 until list.adapter!!.itemCount).map { (list.adapter as com.zdfutures.www.adapter.ContractAdapter).getItem(it).contractCode }
    }

    private fun ContractSelectActivity.search(text: String): List<String> {
        bindingView.etSearch.setText(text)
        return codes()
    }

    private fun RecyclerView.row(p: Int) = run {
        // The measure and a 1080×1920 layout create the view holders. Without them,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        measure(0, 0)
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(p)!!.itemView
    }

    @Test
    fun searchMatchesPinyinInitialsCodeOrChineseName() {
        val a = open(0)
        assertEquals("main-continuous copies are left out", listOf("rb2705", "rb2710", "cu2702", "cu2703"), a.codes())
        // LWG matches the pinyin initials of the rb contracts' Chinese name, so both rb contracts
        // come back.
        assertEquals(listOf("rb2705", "rb2710"), a.search("LWG"))
        // The space and the upper-case letters still narrow the list to cu2703 alone.
        assertEquals(listOf("cu2703"), a.search("CU 2703"))
        assertEquals(listOf("cu2702", "cu2703"), a.search("沪铜"))
        assertEquals("Chinese input matches no code", emptyList<String>(), a.search("沪cu"))
    }

    @Test
    fun favouritesAndMainFiltersCombine() {
        val a = open(0)
        val b = a.bindingView
        // The two filters intersect. Favourites alone give two rows, adding main-only leaves just
        // cu2702, and a second click on favourites turns that filter off again.
        b.btnOptionOnly.performClick()
        assertEquals(listOf("rb2710", "cu2702"), a.codes())
        b.btnMainOnly.performClick()
        assertEquals(listOf("cu2702"), a.codes())
        b.btnOptionOnly.performClick()
        assertEquals(listOf("rb2705", "cu2702"), a.codes())
        assertEquals(listOf("rb2705"), a.search("lwg"))
    }

    @Test
    fun aPickedRowOpensTheChartOrIsAnsweredByType() {
        val chart = open(0)
        // Row 1 is rb2710. The chart opens with type 3 and this bean, and the picker finishes.
        chart.bindingView.recyclerView.row(1).performClick()
        val started = shadowOf(chart).nextStartedActivity
        assertEquals(KlineActivity::class.java.name, started.component!!.className)
        assertEquals(3, started.getIntExtra("type", 0))
        assertEquals("rb2710", started.getParcelableExtra<ExchangeBean>("bean")!!.contractCode)
        assertTrue(chart.isFinishing)

        val condition = open(2)
        // Type 2 answers with result 333 and the bean of row 2, cu2702. Type 3 answers with 222
        // and type 3 in the result intent.
        condition.bindingView.recyclerView.row(2).performClick()
        assertEquals(333, shadowOf(condition).resultCode)
        assertEquals("cu2702", (shadowOf(condition).resultIntent.getSerializableExtra("bean") as ExchangeBean).contractCode)

        val warning = open(3)
        warning.bindingView.recyclerView.row(0).performClick()
        assertEquals(222, shadowOf(warning).resultCode)
        assertEquals(3, shadowOf(warning).resultIntent.getIntExtra("type", 0))
    }

    @Test
    fun theStarAddsThenRemovesAFavouriteAtTheServer() {
        server = StubServer.start(tickMillis = 0).also { it.pointApp() }
        val api = ApiClient.getApiService(RuntimeEnvironment.getApplication())
        runBlocking {
            val body = mapOf("loginName" to "demo", "password" to "Demo1234", "loginSource" to "APP", "mac" to "")
            LoginCacheStore.saveUser(api.login(body).data)
        }
        EventBus.getDefault().register(this)
        val a = open(0)
        // Row 3 is cu2703, which is not a favourite at setUp, so the first click adds it and the
        // second removes it.
        val star = { a.bindingView.recyclerView.row(3).findViewById<android.view.View>(R.id.Q).performClick() }
        // A local wait that only idles the looper, without advancing its clock, bounded at five
        // seconds.
        val waitFor = { done: () -> Boolean ->
            val end = System.currentTimeMillis() + 5000
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertTrue(done())
        }
        star()
        waitFor { ShadowToast.getTextOfLatestToast() == "沪铜2703r9F7" }
        // Adding also marks the cached bean under key cu27030 as a favourite.
        assertTrue(ExchangeCache.getExchangeBean("cu27030")!!.isOption)
        // Each star change posts one event, so the count is 1 after adding and 2 after removing.
        waitFor { events == 1 }
        assertTrue(runBlocking { api.getOptionalList().data!! }.any { it.contractId == "cu2703" })

        star()
        waitFor { ShadowToast.getTextOfLatestToast() == "沪铜2703r9h6" }
        waitFor { events == 2 }
        assertTrue(runBlocking { api.getOptionalList().data!! }.none { it.contractId == "cu2703" })
    }
}
