/*
 * Binds two WarningBean rows through WarningAdapter into a RecyclerView and reads back each row's
 * name, condition text and which action views are visible. One warning is active with an upward
 * price trigger; the other has fired (state 1) with a downward percentage trigger.
 */
package com.zdfutures.www.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zdfutures.www.R
import com.zdfutures.www.bean.WarningBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WarningAdapterTest {

    @Test
    fun showsItsListWithTheActionsOfEachState() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val active = WarningBean("1", "rb2405", "Rebar").apply { warningUpPrice = 3600.0; isSelect = true }
        val fired = WarningBean("2", "cu2406", "Copper").apply { warningDownGain = -2.0; state = 1; isSelect = true }
        val adapter = WarningAdapter(null)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        adapter.setList(listOf(active, fired))
        // The RecyclerView is never attached to a window, so it is measured and laid out by hand
        // at 1000x3000; that creates view holders for both rows for
        // findViewHolderForAdapterPosition to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)

        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        fun text(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()
        fun shown(i: Int, id: Int) = row(i).findViewById<View>(id).visibility == View.VISIBLE

        assertEquals(2, list.childCount)
        assertEquals("Rebar", text(0, R.id.tv_name))
        // The condition text is an arrow plus the threshold: an up price gives "↑ 3600.0" and a
        // down gain gives "↓% -2.0".
        assertEquals("↑ 3600.0", text(0, R.id.tv_condition))
        assertEquals("↓% -2.0", text(1, R.id.tv_condition))
        // On the active row j5 and K1 are shown and the acknowledge button is hidden; on the fired
        // row it is the other way round.
        assertEquals(listOf(true, true, false), listOf(R.id.j5, R.id.K1, R.id.btn_acknowledge).map { shown(0, it) })
        assertEquals(listOf(false, false, true), listOf(R.id.j5, R.id.K1, R.id.btn_acknowledge).map { shown(1, it) })
    }
}
