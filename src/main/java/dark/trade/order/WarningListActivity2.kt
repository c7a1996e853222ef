/*
 * Lists the current account's warnings that have state 0 and lets the user select, edit or confirm
 * them. A lazily built WarningAdapter is attached in initView and then filled from WarningCache in
 * three places: initData (on each onResume, read off the main thread and sorted by
 * WarnIdComparator), confirmWarning, and the main-thread WarnedEvent handler. Row taps go through
 * companion helpers that receive the activity explicitly. On onStop the selection flags are reset
 * on a plain thread before the cache is saved.
 */
package dark.trade.order

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zdfutures.www.R
import com.zdfutures.www.adapter.WarningAdapter
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.WarningCache
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.ActivityWarningListBinding
import com.zdfutures.www.event.WarnedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WarningListActivity2(private val layoutRes: Int = R.layout.U) :
    BaseActivity<ActivityWarningListBinding>(), View.OnClickListener {

    override fun getLayoutRes(): Int = layoutRes

    /**
     * Built on the first getAdapter call, so every caller works with the same adapter instance and
     * its data list.
     */
    private val adapterLazy by lazy {
        createAdapter(this)
    }

    private fun getAdapter(): WarningAdapter = adapterLazy

    /**
     * A blank id returns before anything changes, so no toast is shown. Otherwise the list is
     * rebuilt from the cache after acknowledging.
     */
    private fun confirmWarning(warnId: String) {
        if (warnId.isBlank()) return
        WarningCache.acknowledge(warnId)
        Toast.makeText(this, getString(R.string.b6), Toast.LENGTH_SHORT).show()
        getAdapter().setList(WarningCache.getWarnings(LoginCacheStore.currentAccountKey()).filter { it.state == 0 })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventWarned(event: WarnedEvent) {
        // Refreshes only while isShow is true, so events received at other times leave the list as
        // it is until the next onResume.
        if (isShow) {
            getAdapter().setList(WarningCache.getWarnings(LoginCacheStore.currentAccountKey()).filter { it.state == 0 })
        }
    }

    override fun initData() {
        // The cache read, filter and sort run on Dispatchers.Default, and only setList switches to
        // Main. The sort orders by the number after the id's first 8 characters, so "ABCDEFGH9"
        // comes before "ABCDEFGH12".
        lifecycleScope.launch(Dispatchers.Default) {
            val list = WarningCache.getWarnings(LoginCacheStore.currentAccountKey())
                .filter { it.state == 0 }
                .sortedWith(WarnIdComparator())
            withContext(Dispatchers.Main) {
                getAdapter().setList(list)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.K2.setOnClickListener(this)
        bindingView.P2.setOnClickListener(this)
        bindingView.N2.adapter = getAdapter()
    }

    override fun network(state: Int) {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.d -> {
                val bundle = Bundle()
                bundle.putInt("type", 0)
                baseStartActivity(PriceWarningActivity::class.java, bundle, false)
            }

            R.id.Q8 -> {
                baseStartActivity(WarningListActivity::class.java, false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the foreground, so changes made in the opened warning screens
        // show up here.
        initData()
    }

    override fun onStop() {
        super.onStop()
        // Selection flags are cleared on the cached warnings before WarningCache.save() runs, so no
        // row comes back selected.
        Thread {
            val list = WarningCache.getWarnings(LoginCacheStore.currentAccountKey())
            list.forEach { it.isSelect = false }
            WarningCache.save()
        }.start()
    }

    companion object {
        private fun createAdapter(activity: WarningListActivity2): WarningAdapter {
            return WarningAdapter(null).apply {
                addChildClickViewIds(R.id.j5, R.id.K1)
                setOnItemClickListener { adapter, view, position -> toggleSelect(activity, adapter, view, position) }
                setOnItemChildClickListener { adapter, view, position -> handleItemChildClick(activity, adapter, view, position) }
            }
        }

        /**
         * Keeps at most one row selected. With row 1 selected, tapping row 2 clears row 1 and sets
         * row 2, and tapping row 2 again clears it, leaving none selected.
         */
        private fun toggleSelect(
            activity: WarningListActivity2,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            val warnings = activity.getAdapter().data
            for (p in 0 until warnings.size) {
                if (p == position) {
                    warnings[position].isSelect = !warnings[position].isSelect
                } else {
                    warnings[p].isSelect = false
                }
            }
            activity.getAdapter().notifyDataSetChanged()
        }

        private fun handleItemChildClick(
            activity: WarningListActivity2,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // Takes the bean at the tapped position from the adapter's current data. R.id.j5
            // passes it to PriceWarningActivity with type 1, and R.id.K1 confirms its id.
            val bean = activity.getAdapter().data[position]
            when (view.id) {
                R.id.j5 -> {
                    val bundle = Bundle().apply {
                        putInt("type", 1)
                        putSerializable("bean", bean)
                    }
                    activity.baseStartActivity(PriceWarningActivity::class.java, bundle, false)
                }

                R.id.K1 -> {
                    activity.confirmWarning(bean.warnId)
                }
            }
        }
    }
}
