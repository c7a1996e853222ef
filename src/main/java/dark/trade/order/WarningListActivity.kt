/*
 * Shows the current account's warnings with state 1, newest first, and lets the user select one
 * row or acknowledge a warning. The adapter is created lazily with its click handlers attached,
 * bound to the list in initView and filled in initData. Acknowledging writes through WarningCache
 * and then reloads the list from the cache, so the cache decides what is shown.
 */
package dark.trade.order

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zdfutures.www.R
import com.zdfutures.www.adapter.WarningAdapter
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.WarningCache
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.ActivityCommonListBinding

class WarningListActivity(private val layoutRes: Int = R.layout.activity_common_list) :
    BaseActivity<ActivityCommonListBinding>() {

    private val adapter: WarningAdapter by lazy { createWarningAdapter() }

    override fun getLayoutRes(): Int = layoutRes

    override fun network(code: Int) {
    }


    override fun initData() {
        val data =
            WarningCache.getWarnings(LoginCacheStore.currentAccountKey())
                .filter { it.state == 1 }
        adapter.setList(data.sortedWith(TriggerTimeDescComparator()))
    }

    override fun initView(bundle: Bundle?) {
        bindingView.title.text = getString(R.string.warning_title)
        bindingView.rightText.visibility = View.GONE
        bindingView.rightIcon.visibility = View.GONE
        bindingView.rvCommonListView.adapter = adapter
    }
    private fun createWarningAdapter(): WarningAdapter {
        return WarningAdapter(null).apply {
            addChildClickViewIds(R.id.btn_acknowledge)
            setOnItemClickListener(::toggleWarningSelection)
            setOnItemChildClickListener(::onWarningChildClick)
        }
    }

    /**
     * Selection is single-choice: the tapped row flips its flag and every other row is cleared.
     * For example, tapping row 2 while row 0 is selected leaves only row 2 selected, and tapping
     * row 2 again leaves none.
     */
    private fun toggleWarningSelection(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val data = this.adapter.data
        data.indices.forEach {
            if (it == position) {
                data[position].isSelect = !data[position].isSelect
            } else {
                data[it].isSelect = false
            }
        }
        this.adapter.notifyDataSetChanged()
    }

    private fun onWarningChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val warningBean = this.adapter.data[position]
        if (view.id == R.id.btn_acknowledge) {
            acknowledgeWarning(warningBean.warnId)
        }
    }

    private fun acknowledgeWarning(warnId: String) {
        // A blank id is ignored, so there is no acknowledgement, toast or reload.
        if (warnId.isBlank()) return

        WarningCache.acknowledge(warnId)
        Toast.makeText(this, getString(R.string.operation_success), Toast.LENGTH_SHORT).show()

        // The list is rebuilt from the cache with the same filter and order used in initData.
        getWarningAdapter().setList(
            WarningCache.getWarnings(LoginCacheStore.currentAccountKey())
                .filter { it.state == 1 }
                .sortedWith(TriggerTimeDescComparator())
        )
    }

    private fun getWarningAdapter(): WarningAdapter {
        return adapter
    }
}
