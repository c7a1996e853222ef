/*
 * Robolectric tests for the per-product default screens (stop ticks, over-price ticks and lots)
 * and for the fee-rate list. Most tests first run SplashActivity against the AccountTestSupport
 * server so that ExchangeCache2 holds exchanges and contracts. They then open a screen, press keys
 * on its keypad popup and read the result back from ProductIndexStore. reopen stops the screen,
 * waits for the store to reach Hawk, drops the in-memory copy and opens the screen again, so the
 * second read comes from saved data. tearDown destroys the screens still alive, stops the server,
 * waits for pending saves and clears the caches and Hawk keys, so no test sees another's state.
 */
package dark.trade.order

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.ProductIndexStore
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.popwindow.KeyboardEditPopWindow
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.StubServer

/** Jobs 15.8–15.11: per-product keypad defaults (floors, survival after the screen stops) and the fee rates. */
@RunWith(RobolectricTestRunner::class)
class ProductDefaultsTest {
    /**
     * Holds every controller opened through open, so tearDown can destroy it; reopen takes out the
     * last one itself once it has destroyed it.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    /**
     * Set only by loadExchanges, so it stays null in tests that never start the server, and
     * tearDown uses a safe call.
     */
    private var server: StubServer? = null

    /** Fills the exchange cache as the app does: Splash loads the stand-in's exchanges and contracts and merges them. */
    private fun loadExchanges() {
        server = AccountTestSupport.startServer()
        val splash = open(SplashActivity::class.java)
        // Splash only finishes after its loading completes, so once it is finishing the exchange
        // cache is filled for the screens opened next.
        waitFor { splash.isFinishing }
    }

    @After
    fun tearDown() {
        // The isDestroyed check skips any screen a test has already torn down.
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        server?.stop()
        // Stopped screens save the store on a background thread; waiting here keeps a late save
        // from writing the productIndex key back after it is deleted below.
        AccountTestSupport.awaitStoresSaved()
        ExchangeCache2.clear()
        ProductIndexStore.unload()
        listOf("productIndex", "loginCacheEnabled").forEach { Hawk.delete(it) }
    }

    /**
     * setup() drives the activity through create, start and resume, so its views and lists exist
     * as soon as this returns.
     */
    private fun <T : Activity> open(cls: Class<T>): T =
        Robolectric.buildActivity(cls, Intent()).setup().also { controllers += it }.get()

    /**
     * Polls for up to 10 seconds, idling the main looper each round so posted callbacks run and
     * sleeping 20 ms so background work can finish; the final assert fails the test if the
     * condition never held.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun cell(list: RecyclerView, row: Int, id: Int): TextView {
        // Idling first lets the RecyclerView lay out pending adapter changes; without it the
        // holder lookup can return null and the !! throws.
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById(id)
    }

    /** Opens the keypad on [row]'s [id] cell and returns it; a whole-number keypad has no "." key. */
    private fun keypad(activity: Activity, field: String, list: RecyclerView, row: Int, id: Int): KeyboardEditPopWindow {
        cell(list, row, id).performClick()
        // The popup is a lazy delegated property, which Kotlin stores in a field named after the
        // property plus "$delegate"; reading that field and forcing value returns the same popup
        // instance the activity shows.
        val popup = activity.javaClass.getDeclaredField("$field\$delegate").apply { isAccessible = true }
            .get(activity).let { (it as Lazy<*>).value as KeyboardEditPopWindow }
        // Passes for both GONE and INVISIBLE, so it only proves the dot key cannot be seen.
        assertNotEquals(View.VISIBLE, popup.findViewById<View>(R.id.key_dot).visibility)
        return popup
    }

    /**
     * Clicks the keys in the order given, for example press(R.id.key_7, R.id.key_minus) types 7
     * and then steps down once.
     */
    private fun KeyboardEditPopWindow.press(vararg keys: Int) = keys.forEach { findViewById<View>(it).performClick() }

    /** Stops the screen (which saves the store on a thread), drops the memory copy and opens the screen again. */
    private fun <T : Activity> reopen(cls: Class<T>): T {
        // Pausing and stopping is what starts the threaded save of the store.
        controllers.last().pause().stop()
        waitFor { Hawk.contains("productIndex") }
        // Taken out of the list before it is destroyed so tearDown does not tear it down a second
        // time.
        controllers.removeAt(controllers.size - 1).destroy()
        // Dropping the memory copy forces the reopened screen to load the values Hawk holds.
        ProductIndexStore.unload()
        return open(cls)
    }

    @Test
    fun stopTicksAreEditedWithFloorZeroAndKept() {
        loadExchanges()
        val activity = open(StopSettingsActivity::class.java)
        val list = activity.bindingView.productList
        // The stub data gives two products: row 0 is rb and row 1 is cu, as the store reads below
        // show.
        assertEquals(2, list.adapter!!.itemCount)
        keypad(activity, "keyboardPopup", list, 0, R.id.stop_profit).press(R.id.key_7, R.id.key_minus)
        // Read from the store rather than from the cell, which proves the keypad writes each
        // change at once.
        assertEquals(16, ProductIndexStore.getProductIndex("rb").stopProfit)
        // The expected 0 shows that minus leaves the value at zero instead of going below it.
        keypad(activity, "keyboardPopup", list, 1, R.id.stop_loss).press(R.id.key_delete, R.id.key_minus)
        assertEquals(0, ProductIndexStore.getProductIndex("cu").stopLoss)
        // Both values are read from the reopened screen's cells, so they must have survived the
        // save and reload.
        val again = reopen(StopSettingsActivity::class.java).bindingView.productList
        assertEquals("16", cell(again, 0, R.id.stop_profit).text.toString())
        assertEquals("0", cell(again, 1, R.id.stop_loss).text.toString())
    }

    @Test
    fun overPriceTicksAreEditedWithFloorZeroAndKept() {
        loadExchanges()
        val activity = open(OverPriceActivity::class.java)
        val list = activity.bindingView.productList
        // Three minus presses on cu still leave 0 in the store.
        keypad(activity, "keyboardPopup", list, 1, R.id.T1).press(R.id.key_minus, R.id.key_minus, R.id.key_minus)
        assertEquals(0, ProductIndexStore.getProductIndex("cu").overPrice)
        // Starting from 0, pressing 4 gives "4" after the reload rather than "04".
        keypad(activity, "keyboardPopup", list, 1, R.id.T1).press(R.id.key_4)
        val again = reopen(OverPriceActivity::class.java).bindingView.productList
        assertEquals("4", cell(again, 1, R.id.T1).text.toString())
    }

    @Test
    fun overPriceStaysZeroWhenDeletingPastTheLastDigit() {
        loadExchanges()
        val activity = open(OverPriceActivity::class.java)
        val list = activity.bindingView.productList
        keypad(activity, "keyboardPopup", list, 0, R.id.T1).press(R.id.key_delete, R.id.key_delete)
        assertEquals(0, ProductIndexStore.getProductIndex("rb").overPrice)
        // The cell shows "0" as well, so the list and the store agree after the extra delete.
        assertEquals("0", cell(list, 0, R.id.T1).text.toString())
    }

    /** The product-defaults screens open and switch exchanges when the server lists no exchanges, or before contracts are loaded. */
    @Test
    fun productScreensOpenWithoutContracts() {
        val exchange = ExchangeBean().apply { exchangeCode = "SHFE"; exchangeId = "SHFE"; exchangeName = "Shanghai" }
        // Runs the same checks for both screens; each lambda opens a fresh instance, so each state
        // is checked on a new screen.
        for (screen in listOf({ open(OverPriceActivity::class.java) }, { open(StopSettingsActivity::class.java) })) {
            ExchangeCache2.setExchangeList(emptyList())
            ExchangeCache2.mergeContracts(emptyList())
            val empty = screen().findViewById<RecyclerView>(R.id.product_list)
            assertEquals(0, empty.adapter!!.itemCount)
            // Exchanges listed but no contract map: the screen must still open with no rows, and
            // tapping the exchange must not add any.
            ExchangeCache2.setExchangeContractMap(null)
            ExchangeCache2.setExchangeList(listOf(exchange))
            val activity = screen()
            val products = activity.findViewById<RecyclerView>(R.id.product_list)
            assertEquals(0, products.adapter!!.itemCount)
            // Lays out the exchange list so its first view holder exists before it is tapped.
            shadowOf(Looper.getMainLooper()).idle()
            activity.findViewById<RecyclerView>(R.id.exchange_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertEquals(0, products.adapter!!.itemCount)
        }
    }

    @Test
    fun lotsAreEditedWithFloorOnePerExchangeAndKept() {
        loadExchanges()
        val activity = open(ExchangeOrderActivity::class.java)
        val b = activity.bindingView
        // On rb, minus stops at 1 instead of going to 0.
        keypad(activity, "popWindow", b.productRv, 0, R.id.tv).press(R.id.key_minus)
        assertEquals(1, ProductIndexStore.getProductIndex("rb").lots)
        // Starting from 1, pressing 2 appends a digit; this is the 12 read back after reopen.
        keypad(activity, "popWindow", b.productRv, 0, R.id.tv).press(R.id.key_2)
        shadowOf(Looper.getMainLooper()).idle()
        b.exchangeRv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The two exchange rows end up with different background colours after the tap.
        val rows = (0..1).map { b.exchangeRv.findViewHolderForAdapterPosition(it)!!.itemView.background.current as ColorDrawable }
        assertNotEquals(rows[0].color, rows[1].color)
        // After the switch the list holds a single product, the "i" contract read below.
        assertEquals(1, b.productRv.adapter!!.itemCount)
        keypad(activity, "popWindow", b.productRv, 0, R.id.tv).press(R.id.key_3, R.id.key_plus)
        assertEquals(14, ProductIndexStore.getProductIndex("i").lots)
        // The reopened screen starts on the first exchange again, so row 0 is rb with its saved
        // 12, while i keeps its own 14.
        assertEquals("12", cell(reopen(ExchangeOrderActivity::class.java).bindingView.productRv, 0, R.id.tv).text.toString())
        assertEquals(14, ProductIndexStore.getProductIndex("i").lots)
    }

    @Test
    fun exchangesWhoseContractsAreNotLoadedListNoProducts() {
        // No Splash run, so contracts were never merged and only the exchange list is filled.
        ExchangeCache2.setExchangeList(listOf(ExchangeBean().apply { exchangeId = "SHFE"; exchangeCode = "SHFE" }))
        val b = open(ExchangeOrderActivity::class.java).bindingView
        assertEquals(0, b.productRv.adapter!!.itemCount)
        shadowOf(Looper.getMainLooper()).idle()
        b.exchangeRv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(0, b.productRv.adapter!!.itemCount)
    }

    @Test
    fun feeRatesAreListedFromTheServer() {
        // A local server shadows the field, so tearDown would not stop it; the finally block does.
        val server = StubServer.start(tickMillis = 0)
        try {
            server.pointApp()
            val list = open(RateListActivity::class.java).bindingView.recyclerView
            // Passes once at least one rate row arrives from the server.
            waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        } finally {
            server.stop()
        }
    }

    /** X.1: a -1 answer opens LoginActivity2, or LoginActivity when quick login is on. */
    @Test
    fun notLoggedInAnswerOpensTheLoginScreenByTheQuickLoginSwitch() {
        val server = MockWebServer()
        try {
            // One answer is queued for each of the two passes of the loop below.
            repeat(2) { server.enqueue(MockResponse().setBody("{\"errorCode\":-1,\"message\":\"Please log in again\"}")) }
            server.start()
            // Points the app at the mock server so RateListActivity's request gets the -1 answer.
            LoginState.setAppRestful(server.url("/").toString())
            for ((quick, screen) in listOf(false to LoginActivity2::class.java, true to LoginActivity::class.java)) {
                // The fingerprint flag acts as the quick-login switch that decides which login
                // screen opens.
                LoginState.setFingerprintOn(quick)
                val shadow = shadowOf(open(RateListActivity::class.java))
                var next: Intent? = null
                // nextStartedActivity removes the intent from the queue, so the first non-null
                // result is kept in next; otherwise the final check inside waitFor would read null
                // again.
                waitFor { (next ?: shadow.nextStartedActivity.also { next = it }) != null }
                assertEquals(screen.name, next!!.component!!.className)
            }
        } finally {
            server.shutdown()
        }
    }
}
