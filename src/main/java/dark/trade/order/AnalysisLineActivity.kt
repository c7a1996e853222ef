/*
 * Lists saved chart lines stored under "kline", one row per instrument and period, and lets the
 * user select rows and remove them through a popup. initData loads and groups the lines on an IO
 * coroutine, then gives the rows to the adapter on the main thread. Row clicks keep the popup's
 * selectedIds in step with the selected rows. The popup callback either clears the stored state of
 * the chosen lines and drops their rows, or clears every selection.
 */
package dark.trade.order

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.brivelio.entities.CustomLineEntity
import com.zdfutures.www.R
import com.zdfutures.www.adapter.AnalysisLineAdapter
import com.zdfutures.www.app.AppStorage
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.AnalysisLineBean
import com.zdfutures.www.databinding.AnalysisLineBinding
import com.zdfutures.www.popwindow.LinePopWindow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every constructor parameter has a default, so Kotlin also emits the no-argument constructor the
 * platform uses to create the activity.
 */
class AnalysisLineActivity(  private val layoutRes: Int = R.layout.f): BaseActivity<AnalysisLineBinding>() {

    private val adapter by lazy { AnalysisLineAdapter(ArrayList<AnalysisLineBean>()) }

    private val popWindow by lazy { LinePopWindow(this, object : LinePopWindow.Callback {
            override fun onLinesSelected(ids: List<String>?) {
                if (!ids.isNullOrEmpty()) {
                    lifecycleScope.launch(Dispatchers.IO) {
                        // Joining and then splitting flattens group strings into single line ids,
                        // e.g. ids ["a,b","c"] gives "a,b,c", which matches lines a, b and c.
                        val items = ids.joinToString(separator = ",")
                        if (items.isNotBlank()) {
                            val data: List<CustomLineEntity> = AppStorage.getList("kline", "")
                            // Ids with no stored line are skipped; each matched line gets state
                            // false, and then one save call follows.
                            val selectedLines = data.filter { items.split(",").contains(it.id) }
                            val lineIds = selectedLines.map { it.id }
                            for (id in lineIds) {
                                AppStorage.setState("kline", id, false)
                            }
                            val status = AppStorage.save()
                            // Rows are removed only when save returns "ok". indexOfFirst runs
                            // again for each id because every removal shifts the later positions.
                            if (status == "ok") {
                                withContext(Dispatchers.Main) {
                                    for (id in ids) {
                                        val index = adapter.data.indexOfFirst { it.ids == id }
                                        if (index != -1) {
                                            adapter.removeAt(index)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun cancel() {
                // Deselects every selected row and refreshes each changed position with the
                // R.id.d3 payload.
                adapter.data.forEachIndexed { index, item ->
                    if (item.isSelect) {
                        item.isSelect = false
                        adapter.notifyItemChanged(index, R.id.d3)
                    }
                }

            }
        }) }

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    // Groups lines by instrument and period, joining all ids and all tags.
    private fun groupLines(lines: List<CustomLineEntity>): List<AnalysisLineBean> {
        val groups =
            lines.groupBy { Pair(it.instrument, it.period) }
                .mapValues {
                    var ids = ""
                    var tag = ""
                    for (line in it.value) {
                        // A blank running value is replaced rather than joined, so ids a and b
                        // give "a,b" with no leading comma.
                        ids = if (ids.isBlank()) line.id else "$ids,${line.id}"
                        tag = if (tag.isBlank()) line.tag else "$tag,${line.tag}"
                    }
                    Pair(ids,tag)
                }
        val list = ArrayList<AnalysisLineBean>(groups.size)
        for (group in groups) {
            val key = group.key
            // The row name comes from the first line with this key; that line always exists
            // because every key came from this list.
            val item = lines.first { it.instrument == key.first && it.period == key.second }
            val line = AnalysisLineBean(group.value.first, key.first, item.name, key.second, group.value.second)
            list.add(line)
        }
        return list
    }

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.L2.layoutManager= LinearLayoutManager(this)
        bindingView.L2.adapter = adapter
        adapter.setOnItemClickListener { _, _, i ->
            val item = adapter.data[i]
            item.isSelect = !item.isSelect
            adapter.notifyItemChanged(i, R.id.d3)
            // The whole selection is worked out again on every click, so the popup stays open
            // while any row is selected and is dismissed when the last one is deselected.
            val selected = adapter.data.filter { it.isSelect }
            val selectedIds = selected.map { it.ids }
            if (selectedIds.isNotEmpty()) {
                popWindow.selectedIds = selectedIds
                if (!popWindow.showing()) {
                    popWindow.show()

                }
            } else {
                if (popWindow.showing()) {
                    popWindow.dismiss()
                }
            }
        }
    }


    override fun initData() {
        // Reading storage and grouping run on Dispatchers.IO, and only setList switches to Main,
        // where the adapter is changed.
        lifecycleScope.launch(Dispatchers.IO) {
            val data: List<CustomLineEntity> = AppStorage.getList("kline","")
            val result = groupLines(data)
            withContext(Dispatchers.Main) {
                adapter.setList(result)
            }
        }
    }

    override fun network(type: Int) {

    }

}
