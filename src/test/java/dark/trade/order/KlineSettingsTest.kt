/*
 * Walks the K-line settings screens reached from SettingsActivity2: the period list and grid,
 * indicator parameters, chart indicators, sub-chart panes and drawn lines. Each screen is opened
 * by clicking its entry on a real SettingsActivity2 and building the intent that click started.
 * Most tests end with recreate() to prove that the choice was stored through LoginState,
 * IndexSettings or IndicatorDataHolder rather than kept only in views. RecyclerView rows are
 * reached by scrolling and idling the main looper, and lazily built pop-ups are pulled out by
 * reflection. tearDown destroys the screens still alive and deletes the Hawk keys these screens
 * write, so each test starts from the default periods.
 */
package dark.trade.order

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.brivelio.entities.CustomLineEntity
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.adapter.AnalysisLineAdapter
import com.zdfutures.www.adapter.IndexParameterAdapter
import com.zdfutures.www.adapter.IndexSelectAdapter
import com.zdfutures.www.adapter.KlinePeriodAdapter2
import com.zdfutures.www.app.HawkJson
import com.zdfutures.www.app.IndexSettings
import com.zdfutures.www.app.IndicatorDataHolder
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.IndexParameterBean
import com.zdfutures.www.bean.KlinePeriodBean
import com.zdfutures.www.databinding.ActivitySettingsBinding
import com.zdfutures.www.popwindow.AddKlinePeriodPopWindow
import com.zdfutures.www.popwindow.KeyboardEditPopWindow
import com.zdfutures.www.popwindow.LinePopWindow
import dark.trade.order.AccountTestSupport.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Jobs 13.1–13.9: the K-line settings screens, opened as SettingsActivity2 opens them; each choice outlives a recreate. */
@RunWith(RobolectricTestRunner::class)
class KlineSettingsTest {
    /**
     * Every controller built, the settings screen included; tearDown skips any that is already
     * destroyed.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * The period list shown when nothing is stored, written as period/type in the same form
     * names() produces.
     */
    private val defaults = listOf("1/2", "5/2", "15/2", "30/2", "1/3", "1/4", "1/5", "1/6")

    @After
    fun tearDown() {
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        IndexSettings.unload()
        // Deleted together with IndexSettings.unload, so stored periods, indicators, parameters
        // and lines do not carry over to the next test.
        listOf("klinePeriods", "allKlinePeriods", "selectedKlinePeriods", "indexList", "indexSettings", "appStorage",
            "maParams", "cciParams").forEach { Hawk.delete(it) }
    }

    /** Opens [cls] with the intent that SettingsActivity2's [entry] starts. */
    private fun <T : Activity> open(cls: Class<T>, entry: (ActivitySettingsBinding) -> View): ActivityController<T> {
        val settings = Robolectric.buildActivity(SettingsActivity2::class.java).setup().also { controllers += it }.get()
        entry(settings.bindingView).performClick()
        // The settings screen only fires the intent; the target screen is built here from that
        // intent, so it gets the extras the app sends.
        return start(cls, shadowOf(settings).nextStartedActivity)
    }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent): ActivityController<T> {
        // Fails early if the entry started a different screen.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().also { controllers += it }
    }

    /** The period grid, opened by "+ add" of the period list. */
    private fun openGrid(): ActivityController<KlinePeriodSettingActivity> {
        // Y2 opens the period list, and "+ add" on that list starts the grid.
        val list = open(KlinePeriodActivity::class.java) { it.Y2 }.get()
        list.bindingView.tvAdd.performClick()
        return start(KlinePeriodSettingActivity::class.java, shadowOf(list).nextStartedActivity)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Idles first so that a toast posted to the main looper is visible.
     */
    private fun toast(): String? = idle().let { ShadowToast.getTextOfLatestToast()?.toString() }
    /**
     * Scrolls and idles so the row is laid out; the !! fails the test if the row was not bound.
     */
    private fun holder(list: RecyclerView, i: Int): RecyclerView.ViewHolder {
        list.scrollToPosition(i)
        idle()
        return list.findViewHolderForAdapterPosition(i)!!
    }
    /**
     * An id of 0 clicks the whole row; any other id clicks the child view with that id.
     */
    private fun click(list: RecyclerView, i: Int, id: Int = 0) =
        holder(list, i).itemView.let { if (id == 0) it else it.findViewById<View>(id) }.performClick()

    /**
     * Kotlin keeps a by-lazy property in a field named name$delegate; reading its value creates
     * the pop-up if it does not exist yet.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> lazy(a: Any, name: String) =
        (a.javaClass.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(a) as Lazy<*>).value as T

    @Suppress("UNCHECKED_CAST")
    private fun periods(list: RecyclerView) = (list.adapter as BaseQuickAdapter<KlinePeriodBean, *>).data
    /**
     * For example, KlinePeriodBean(5, 2, ...) becomes "5/2".
     */
    private fun names(list: List<KlinePeriodBean>?) = list!!.map { "${it.period}/${it.type}" }

    /** Job 13.1: the pin moves a row to the top and a drag moves one down; each order is stored at once. */
    @Test
    fun periodsArePinnedAndDragged() {
        val c = open(KlinePeriodActivity::class.java) { it.Y2 }
        val list = c.get().bindingView.recyclerView
        // Pinning row 2 moves 15/2 to the top, giving 15/2, 1/2, 5/2, 30/2 and the rest.
        click(list, 2, R.id.iv_move)
        val drag = (list.adapter as KlinePeriodAdapter2).draggableModule.itemTouchHelperCallback
        val moved = holder(list, 1)
        val target = holder(list, 3)
        drag.onSelectedChanged(moved, ItemTouchHelper.ACTION_STATE_DRAG)
        // Calls the ItemTouchHelper callback in the order a real drag does: selection, onMove,
        // onMoved, clearView. Dragging 1/2 from row 1 to row 3 gives 15/2, 5/2, 30/2, 1/2.
        if (drag.onMove(list, moved, target)) drag.onMoved(list, moved, 1, target, 3, 0, 0)
        drag.clearView(list, moved)
        val order = listOf("15/2", "5/2", "30/2", "1/2", "1/3", "1/4", "1/5", "1/6")
        assertEquals(order, names(LoginState.getKlinePeriods()))
        c.recreate()
        assertEquals(order, names(periods(c.get().bindingView.recyclerView)))
    }

    /** Job 13.2: the selected rows (even after a pin) are removed and hidden in the full list; removing all is refused. */
    @Test
    fun selectedPeriodsAreRemovedButNeverAll() {
        val c = open(KlinePeriodActivity::class.java) { it.Y2 }
        val b = c.get().bindingView
        (0 until 8).forEach { click(b.recyclerView, it, R.id.iv_select) }
        assertEquals(View.VISIBLE, b.layoutBottom.visibility)
        b.tvRemove.performClick()
        // Removing all periods is refused and the list is left as it was.
        assertEquals(c.get().getString(R.string.cannot_remove_all), toast())
        assertEquals(defaults, names(periods(b.recyclerView)))
        b.tvCancel.performClick()
        assertEquals(View.GONE, b.layoutBottom.visibility)
        // Rows 1 and 3 are 5/2 and 30/2. Pinning row 5 (1/4) then shifts them, yet remove still
        // drops those two, so the selection follows the periods and not the positions.
        listOf(1, 3).forEach { click(b.recyclerView, it, R.id.iv_select) }
        click(b.recyclerView, 5, R.id.iv_move)
        b.tvRemove.performClick()
        val kept = listOf("1/4", "1/2", "15/2", "1/3", "1/5", "1/6")
        assertEquals(kept, names(LoginState.getKlinePeriods()))
        // The full list keeps every period, with show false for the two removed ones at their
        // default places 1 and 3.
        assertEquals(listOf(true, false, true, false, true, true, true, true), LoginState.getAllKlinePeriods()!!.map { it.show })
        c.recreate()
        assertEquals(kept, names(periods(c.get().bindingView.recyclerView)))
    }

    /** Job 13.2: the list comes back from "+ add" unselected; a swiped row is stored as gone; neither lets remove take all. */
    @Test
    fun returnAndSwipeLeaveRemoveToTheSelectedRows() {
        val c = open(KlinePeriodActivity::class.java) { it.Y2 }
        val b = c.get().bindingView
        (0 until 7).forEach { click(b.recyclerView, it, R.id.iv_select) }
        // Leaving for the grid and coming back through pause, stop and resume clears the seven
        // selections.
        b.tvAdd.performClick()
        c.pause().stop().resume()
        assertEquals(View.GONE, b.layoutBottom.visibility)
        // Only row 7 (1/6) is selected now, so remove drops just that period.
        click(b.recyclerView, 7, R.id.iv_select)
        b.tvRemove.performClick()
        assertEquals(defaults.take(7), names(LoginState.getKlinePeriods()))
        click(b.recyclerView, 0, R.id.iv_select)
        val swipe = (b.recyclerView.adapter as KlinePeriodAdapter2).draggableModule.itemTouchHelperCallback
        // A left swipe on row 0 (1/2) stores it as removed straight away.
        swipe.onSwiped(holder(b.recyclerView, 0), ItemTouchHelper.LEFT)
        val kept = defaults.subList(1, 7)
        assertEquals(kept, names(LoginState.getKlinePeriods()))
        (0 until 6).forEach { click(b.recyclerView, it, R.id.iv_select) }
        b.tvRemove.performClick()
        assertEquals(c.get().getString(R.string.cannot_remove_all), toast())
        assertEquals(kept, names(LoginState.getKlinePeriods()))
    }

    /** Jobs 13.3–13.4: "+ add" opens the grid; a new period must not exist yet and must lie in its type's range. */
    @Test
    fun periodsAreAddedWithinTheirTypeRange() {
        val c = openGrid()
        val a = c.get()
        val grid = a.bindingView.recyclerView
        // The add pop-up, held in a lazy field of the grid activity.
        val pop = lazy<AddKlinePeriodPopWindow>(a, "popWindow")
        fun add(p: String) {
            pop.getBinding().etPeriod.setText(p)
            pop.getBinding().confirmButton.performClick()
        }
        // The last grid cell is the add cell, which appears as 0/0 in the grid data.
        click(grid, periods(grid).size - 1)
        // 5 under the starting type, type 2, clashes with the stored 5/2.
        add("5")
        assertEquals(a.getString(R.string.period_exists), toast())
        // types[j] names type j + 1: the first case reads types[1] and adds 180/2, and the last
        // reads types[0] and adds 900/1.
        val types = a.resources.getStringArray(R.array.kline_period_types)
        // The type button steps 2, 3, 4, 5, 6, 1: values refused with the type's range, then one that is added.
        val cases = listOf(Triple("1-180", listOf("0", "181", "9999999999"), "180"), Triple("1-24", listOf("25"), "24"),
            Triple("1-500", listOf("501"), "500"), Triple("1-100", listOf("101"), "100"), Triple("1-100", listOf("0"), "2"),
            Triple(a.getString(R.string.minute_period_range), listOf("12", "905"), "900"))
        for ((i, case) in cases.withIndex()) {
            click(grid, periods(grid).size - 1)
            // The pop-up keeps its type between openings, so one tap per case moves the type on by
            // one.
            if (i > 0) pop.getBinding().typeText.performClick()
            assertEquals(types[(i + 1) % 6], pop.getBinding().typeText.text.toString())
            // The values include 9999999999, which lies beyond the Int range and is still refused
            // with the range message.
            for (p in case.second) {
                add(p)
                assertEquals(a.getString(R.string.period_range_format, case.first), toast())
            }
            add(case.third)
            // A successful add clears the input box.
            assertEquals("", pop.getBinding().etPeriod.text.toString())
        }
        val added = listOf("180/2", "24/3", "500/4", "100/5", "2/6", "900/1")
        // The eight defaults come first, then the six added periods, each appended at the end in
        // the order it was added.
        assertEquals(defaults + added, names(LoginState.getKlinePeriods()).take(14))
        // Adding a period does not select it.
        assertEquals(defaults, names(LoginState.getSelectedKlinePeriods()))
        c.recreate()
        // The grid shows the add cell 0/0 after the stored periods.
        assertEquals(defaults + added + "0/0", names(periods(c.get().bindingView.recyclerView)))
    }

    /** Job 13.5: a tap shows or hides a period, keeping the last one shown; delete drops a period; all saved on pause. */
    @Test
    fun periodsAreShownHiddenAndDeleted() {
        val seed = listOf(KlinePeriodBean(1, 2, false, false, true), KlinePeriodBean(5, 2, false, false, true),
            KlinePeriodBean(1, 4, false, false, true))
        // The stored list and the selected list both start as 1/2, 5/2, 1/4.
        LoginState.saveKlinePeriods(seed)
        LoginState.saveSelectedKlinePeriods(seed.toMutableList())
        val c = openGrid()
        val grid = c.get().bindingView.recyclerView
        click(grid, 0)
        click(grid, 1)
        click(grid, 2)
        // Hiding 1/2 and 5/2 leaves 1/4 as the only period shown, so the tap on 1/4 is refused.
        assertEquals(c.get().getString(R.string.keep_one_period), toast())
        // Showing 1/2 again appends it after 1/4 in the selected list.
        click(grid, 0)
        assertEquals(listOf("1/4", "1/2"), names(LoginState.getSelectedKlinePeriods()))
        // Deleting row 2 (1/4) drops it from the selected list straight away.
        click(grid, 2, R.id.delete)
        assertEquals(listOf("1/2"), names(LoginState.getSelectedKlinePeriods()))
        // After the pause, the stored list no longer has 1/4.
        c.pause().stop().resume()
        assertEquals(listOf("1/2", "5/2"), names(LoginState.getKlinePeriods()))
        assertEquals("0/0", names(periods(grid)).last())
        c.recreate()
        val after = periods(c.get().bindingView.recyclerView)
        assertEquals(listOf("1/2", "5/2", "0/0"), names(after))
        assertEquals(listOf(true, false), after.take(2).map { it.show })
    }

    /** Job 13.6: keypad edits (3 digits, 999 + 1 is 100, floor 0), the range check on save, reset. */
    @Test
    fun indicatorParametersAreEditedCheckedAndReset() {
        // CCI has N at 14 with range 5 to 100, and M at 3 with a minimum of 2. M's last argument
        // of 0 later shows as a range with no maximum.
        IndicatorDataHolder.cciParams = mutableListOf(IndexParameterBean("N", "14", 5, 100), IndexParameterBean("M", "3", 2, 0))
        // W2 opens the indicator parameter screen; row 0 of rvParam is the first MA parameter,
        // MA1.
        val c = open(IndicatorSettingActivity::class.java) { it.W2 }
        val a = c.get()
        val b = a.bindingView
        fun shown(i: Int) = holder(b.rvParam, i).itemView.findViewById<TextView>(R.id.tv_param_value).text.toString()
        fun refused(name: String, value: String, range: String) = assertEquals(a.getString(R.string.param_invalid,
            a.getString(R.string.param_name_prefix) + name, value) + a.getString(R.string.param_range) + "：" + range, toast())
        click(b.rvParam, 0)
        val keys = lazy<KeyboardEditPopWindow>(a, "keyboardPopup")
        fun press(vararg ids: Int) = ids.forEach { keys.findViewById<View>(it).performClick() }
        // Digits are appended up to three places, so pressing 1, 2 and 3 shows 512.
        press(R.id.key_1, R.id.key_2, R.id.key_3)
        assertEquals("512", shown(0))
        press(R.id.key_plus)
        assertEquals("513", shown(0))
        press(R.id.key_delete, R.id.key_delete, R.id.key_delete, R.id.key_minus)
        // Three deletes empty the box, and minus on the empty box stops at 0.
        assertEquals("0", shown(0))
        b.tvSave.performClick()
        // Saving 0 is refused with MA1's range of 1 to 999.
        refused("MA1", "0", a.getString(R.string.param_range_min_max, 1, 999))
        press(R.id.key_9, R.id.key_9, R.id.key_9, R.id.key_plus)
        assertEquals("100", shown(0))
        b.tvSave.performClick()
        assertEquals(a.getString(R.string.save_success), toast())
        assertEquals("100", IndicatorDataHolder.maParams!![0].changeValue)

        // Row 14 of the indicator list is CCI, whose N shows its stored 14.
        click(b.rvIndicator, 14)
        assertEquals("14", shown(0))
        click(b.rvParam, 0)
        // Two deletes clear 14, then 1, 0, 1 make 101, above N's maximum of 100.
        press(R.id.key_delete, R.id.key_delete, R.id.key_1, R.id.key_0, R.id.key_1)
        b.tvSave.performClick()
        refused("N", "101", a.getString(R.string.param_range_min_max, 5, 100))
        click(b.rvParam, 0)
        // One delete turns 101 into 10, which N accepts.
        press(R.id.key_delete)
        click(b.rvParam, 1)
        press(R.id.key_delete, R.id.key_1)
        b.tvSave.performClick()
        refused("M", "1", a.getString(R.string.param_range_min, 2))
        click(b.rvParam, 1)
        // M accepts 500 because its range has no upper bound.
        press(R.id.key_delete, R.id.key_5, R.id.key_0, R.id.key_0)
        b.tvSave.performClick()
        assertEquals(a.getString(R.string.save_success), toast())
        assertEquals(listOf("10", "500"), IndicatorDataHolder.cciParams!!.map { it.changeValue })
        b.tvReset.performClick()
        // Reset empties every changeValue, and the row falls back to the default 14.
        assertEquals(listOf("", ""), IndicatorDataHolder.cciParams!!.map { it.changeValue })
        assertEquals("14", shown(0))
        c.recreate()
        assertEquals("100", (c.get().bindingView.rvParam.adapter as IndexParameterAdapter).data[0].changeValue)
    }

    /** Job 13.7: main and sub-chart indicators; the last main one stays, the sub ones not below the pane count. */
    @Test
    fun chartIndicatorsAreChosenWithinTheirLimits() {
        // Option 1 is set to 2 before the screen opens.
        IndexSettings.setOption(1, 2)
        val c = open(IndexSelectActivity::class.java) { it.P2 }
        val b = c.get().bindingView
        // Deselecting the only main indicator is refused with the Ra toast; once a second main
        // indicator is selected, the first can be deselected.
        click(b.N2, 0)
        assertEquals(c.get().getString(R.string.Ra), toast())
        click(b.N2, 1)
        click(b.N2, 0)
        // On the sub-chart list, deselecting is refused while it would go below the pane count;
        // selecting row 2 first lets row 0 be deselected.
        click(b.L2, 0)
        assertEquals(c.get().getString(R.string.O1), toast())
        click(b.L2, 2)
        click(b.L2, 0)
        val chosen = listOf("EMA", "KDJ", "RSI")
        assertEquals(chosen, LoginState.getIndexList()!!.filter { it.select }.map { it.name })
        c.recreate()
        val again = c.get().bindingView
        assertEquals(chosen, ((again.N2.adapter as IndexSelectAdapter).data + (again.L2.adapter as IndexSelectAdapter).data)
            .filter { it.select }.map { it.name })
    }

    /**
     * Setting value alone does not call a NumberPicker's OnValueChangeListener, so the listener is
     * called by hand as a user scroll would call it.
     */
    private fun pick(picker: NumberPicker, index: Int) {
        val old = picker.value
        picker.value = index
        shadowOf(picker).onValueChangeListener.onValueChange(picker, old, index)
    }

    /** Job 13.8: the sub-chart count (0–3) and, only while there are panes, the chosen pane. */
    @Test
    fun subChartCountAndPane() {
        val c = open(OptionPickerActivity::class.java) { it.h3 }
        var b = c.get().bindingView
        // There are no sub-charts yet, so the pane picker is hidden and the empty view is shown.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(b.secondaryPicker.visibility, b.emptyView.visibility))
        pick(b.primaryPicker, 3)
        c.recreate()
        b = c.get().bindingView
        assertEquals(3, b.primaryPicker.value)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(b.secondaryPicker.visibility, b.emptyView.visibility))
        assertEquals(listOf("1", "2", "3"), b.secondaryPicker.displayedValues.toList())
        pick(b.secondaryPicker, 2)
        // Dropping the loaded state of IndexSettings makes the recreate read the pane back from
        // storage.
        IndexSettings.unload()
        c.recreate()
        b = c.get().bindingView
        assertEquals(2, b.secondaryPicker.value)
        pick(b.primaryPicker, 0)
        c.recreate()
        // Going back to zero sub-charts hides the pane picker and stores pane option 0.
        assertEquals(View.GONE, c.get().bindingView.secondaryPicker.visibility)
        assertEquals(0, IndexSettings.getOption(2))
    }

    /** Job 13.9: drawn lines are listed per instrument and period; a selected group is deleted through the pop-up. */
    @Test
    fun drawnLinesAreGroupedAndDeleted() {
        // Four lines over three instrument/period pairs. The two CL/1 lines share one row with
        // their tags joined by a comma, and rows keep the order in which each pair first appears.
        HawkJson.put("appStorage", mapOf("kline" to listOf(CustomLineEntity("l1", "CL", "1", "Crude", "trend"),
            CustomLineEntity("l2", "CL", "1", "Crude", "level"), CustomLineEntity("l12", "GC", "5", "Gold", "level"),
            CustomLineEntity("l3", "CL", "5", "Crude", "x"))))
        val c = open(AnalysisLineActivity::class.java) { it.i3 }
        fun rows() = (c.get().bindingView.L2.adapter as AnalysisLineAdapter).data.map { "${it.instrument}/${it.period}/${it.tag}" }
        // Taps a row, confirms in the pop-up and waits for the row count. It then recreates the
        // screen and waits again, so the count is checked against storage.
        fun delete(row: Int, left: Int) {
            click(c.get().bindingView.L2, row)
            val pop = lazy<LinePopWindow>(c.get(), "popWindow")
            assertEquals(true, pop.showing())
            pop.findViewById<View>(R.id.btn_confirm).performClick()
            waitFor { rows().size == left }
            c.recreate()
            waitFor { rows().size == left }
        }
        // The rows load asynchronously, so the first check waits for them.
        waitFor { rows().size == 3 }
        assertEquals(listOf("CL/1/trend,level", "GC/5/level", "CL/5/x"), rows())
        delete(1, 2)
        assertEquals(listOf("CL/1/trend,level", "CL/5/x"), rows())
        delete(0, 1)
        assertEquals(listOf("CL/5/x"), rows())
    }
}
