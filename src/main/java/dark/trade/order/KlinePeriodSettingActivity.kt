/*
 * Lets the user manage a grid of K-line periods. Tapping a cell adds it to or removes it from the
 * selected list kept by LoginState, and the delete child removes the cell. The final placeholder
 * cell opens a pop window for adding a new period. The adapter list is the full period list with a
 * period-0 placeholder appended in initView and onResume and stripped in onPause before saving.
 * The pop window reads typeIndex, which its type callback cycles through periodTypes, to check the
 * entered number against a range for that type and insert the new bean just before the
 * placeholder.
 */
package dark.trade.order

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.zdfutures.www.R
import com.zdfutures.www.adapter.KlinePeriodAdapter
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.KlinePeriodBean
import com.zdfutures.www.databinding.ActivityKlinePeriodSettingBinding
import com.zdfutures.www.popwindow.AddKlinePeriodPopWindow
import com.zdfutures.www.utils.ToastUtils

class KlinePeriodSettingActivity(private val layoutRes: Int = R.layout.activity_kline_period_setting) :
    BaseActivity<ActivityKlinePeriodSettingBinding>() {
    /**
     * Built lazily, so its listeners, which reach popWindow and LoginState, are wired only when
     * initView first sets it on the RecyclerView.
     */
    private val adapter: KlinePeriodAdapter by lazy {
        KlinePeriodAdapter(null).apply {
            addChildClickViewIds(R.id.delete)
            // Deleting a cell first drops the matching period-and-type entry from the saved
            // selection, then removes the item from the adapter.
            setOnItemChildClickListener { _, _, position ->
                val item = getItem(position)
                val selectedList = LoginState.getSelectedKlinePeriods()
                val selected = selectedList?.filter { it.period == item.period && it.type == item.type }?.firstOrNull()
                selected?.let {
                    selectedList?.remove(it)
                    LoginState.saveSelectedKlinePeriods(selectedList)
                }

                val periods = LoginState.getKlinePeriods()

                selectedList?.filter { it.period == item.period && it.type == item.type }?.firstOrNull()?.let {
                    selectedList.remove(selected)
                    LoginState.saveKlinePeriods(periods)
                }

                // Only the adapter list changes here; the full list is written to LoginState in
                // onPause after the placeholder is stripped.
                remove(item)
            }
            setOnItemClickListener { _, view, position ->
                if (data.size - 1 == position) {
                    // The last position holds the add placeholder, so tapping it opens the input
                    // pop window instead of toggling a period.
                    popWindow.showPopup()
                } else {
                    val item = getItem(position)
                    if (item.show) {
                        val selectedList = LoginState.getSelectedKlinePeriods()
                        // Refuses to hide the item when it is the only shown entry left in the
                        // selection; for example, a selection whose one shown entry has period 15
                        // blocks hiding any period 15 cell, since this check compares period
                        // alone.
                        if (selectedList?.filter { it.show }?.let { it.size == 1 && (it.getOrNull(0)?.period ?: 0) == item.period } == true) {
                            ToastUtils.showToast(getString(R.string.keep_one_period))
                            return@setOnItemClickListener
                        }
                        item.show = false
                        // Matching on both period and type keeps, for example, period 5 of type 1
                        // and period 5 of type 2 as separate entries.
                        selectedList?.filter { it.period == item.period && it.type == item.type }?.firstOrNull()?.let {
                            selectedList.apply {
                                remove(it)
                                LoginState.saveSelectedKlinePeriods(this)
                            }

                        }
                        adapter.notifyItemChanged(position)
                    } else {
                        // Showing appends the item itself to the saved selection and writes the
                        // list back straight away.
                        item.show = true
                        val selectedList = LoginState.getSelectedKlinePeriods()
                        selectedList?.add(item)
                        LoginState.saveSelectedKlinePeriods(selectedList)
                        adapter.notifyItemChanged(position)
                    }
                }
            }
        }
    }

    /**
     * Type codes the pop window can offer; onConfirm checks the entered number against a range of
     * its own for each code.
     */
    private val periodTypes = mutableListOf(1, 2, 3, 4, 5, 6)
    /**
     * Starts at 1, so the first type offered is periodTypes[1], which is 2; the value persists
     * across openings of the pop window.
     */
    private var typeIndex = 1
    private val popWindow: AddKlinePeriodPopWindow by lazy {
        AddKlinePeriodPopWindow(this)
            .apply {
                setPeriodType(periodTypes[typeIndex])
                setCallback(object : AddKlinePeriodPopWindow.KlinePeriodPopCallback {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onConfirm() {
                        // Empty input does nothing: no message is shown and the pop window stays
                        // open.
                        if (getBinding().etPeriod.text.toString().isNotEmpty()) {
                            // Non-numeric input becomes 0, which fails every range check below.
                            val period = getBinding().etPeriod.text.toString().toIntOrNull() ?: 0
                            val list = adapter.data

                            // The duplicate check uses the period plus the current type, so the
                            // placeholder, with period 0 and type 0, never matches an entry that
                            // passes validation.
                            if (list.any { it.period == period && it.type == periodTypes[typeIndex] }) {
                                ToastUtils.showToast(getString(R.string.period_exists))
                                return
                            }

                            when (periodTypes[typeIndex]) {
                                1 -> {
                                    // Type 1 accepts only multiples of 5 from 5 to 900: 15 passes,
                                    // while 12 and 905 are rejected.
                                    if (period !in (5..900) || period % 5 != 0) {
                                        ToastUtils.showToast(getString(R.string.period_range_format, getString(R.string.minute_period_range)))
                                        return
                                    }
                                }

                                2 -> {
                                    if (period !in (1..180)) {
                                        ToastUtils.showToast(getString(R.string.period_range_format, "1-180"))
                                        return
                                    }
                                }

                                3 -> {
                                    if (period !in (1..24)) {
                                        ToastUtils.showToast(getString(R.string.period_range_format, "1-24"))
                                        return
                                    }
                                }

                                4 -> {
                                    if (period !in (1..500)) {
                                        ToastUtils.showToast(getString(R.string.period_range_format, "1-500"))
                                        return
                                    }
                                }

                                5 -> {
                                    if (period !in (1..100)) {
                                        ToastUtils.showToast(getString(R.string.period_range_format, "1-100"))
                                        return
                                    }
                                }

                                6 -> {
                                    if (period !in (1..100)) {
                                        ToastUtils.showToast(getString(R.string.period_range_format, "1-100"))
                                        return
                                    }
                                }
                            }

                            val type = periodTypes[typeIndex]
                            // The text is parsed again here; by this point the range checks above
                            // have confirmed that it is a valid number.
                            val bean = KlinePeriodBean(getBinding().etPeriod.text.toString().toInt(), type, false, false, true)
                            // Inserting at size - 1 keeps the placeholder last; adding 30 to [5,
                            // 15, placeholder] gives [5, 15, 30, placeholder].
                            list.add(list.size - 1, bean)
                            adapter.notifyDataSetChanged()
                            // This save includes the placeholder; onPause strips it and saves
                            // again.
                            LoginState.saveKlinePeriods(list)
                            getBinding().etPeriod.setText("")
                            dismissPopup()
                        }
                    }

                    override fun cancel() {
                        dismissPopup()
                    }

                    override fun type() {
                        // Wraps around after the last code: typeIndex 5 becomes 0, so type 6 is
                        // followed by type 1.
                        typeIndex = (typeIndex + 1) % periodTypes.size
                        setPeriodType(periodTypes[typeIndex])
                    }
                })
            }
    }
    /**
     * Read once when the activity is constructed; initView appends the placeholder to this same
     * list before handing it to the adapter.
     */
    private val periods = LoginState.getKlinePeriods()

    override fun initView(savedInstanceState: Bundle?) {
        // Four period cells per row.
        bindingView.recyclerView.layoutManager = GridLayoutManager(this, 4)
        bindingView.recyclerView.adapter = adapter

        // Trailing placeholder with period 0 serves as the "add period" cell
        periods?.add(KlinePeriodBean(0, 0, false, false))

        adapter.setList(periods)
    }

    override fun initData() {}

    override fun getLayoutRes() = layoutRes

    override fun network(event: Int) {
    }

    override fun onResume() {
        super.onResume()
        // The placeholder dropped on pause comes back, so the add cell is last again.
        if (adapter.data.lastOrNull()?.period != 0) adapter.addData(KlinePeriodBean(0, 0, false, false))
    }

    override fun onPause() {
        super.onPause()

        // Drop the "add period" placeholder before persisting the list
        if (adapter.data[adapter.data.size - 1].period == 0) {
            adapter.data.removeAt(adapter.data.size - 1)
            // Saves only when a trailing placeholder was found and removed, so a list that has
            // none is not rewritten.
            LoginState.saveKlinePeriods(adapter.data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
