/*
 * Lets the user choose which entries of two stored header lists are selected, each list shown in
 * its own RecyclerView with its own adapter. initView binds M2 and L2 to the adapters, and
 * initData then fills them from LoginState. A tap flips an entry, copies the flag by name into a
 * freshly read stored list, saves that list and redraws the row. Pausing posts BackHandOrderEvent.
 */
package dark.trade.order

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.zdfutures.www.R
import com.zdfutures.www.adapter.QuotaAdapter
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.QuotaActivityBinding
import com.zdfutures.www.event.BackHandOrderEvent
import com.zdfutures.www.utils.ToastUtils
import org.greenrobot.eventbus.EventBus

/**
 * Activity页面
 */
class QuotaActivity(
    private val layoutRes: Int = R.layout.H
) : BaseActivity<QuotaActivityBinding>() {

    private val firstAdapter: QuotaAdapter by lazy {
        QuotaAdapter(null)
            .apply {
                setOnItemClickListener { _, _, position ->
                    val data = firstAdapter.getItem(position)

                    // The stored list, not the adapter's, decides the guard: e.g. with A selected
                    // and B not, tapping A finds one selected entry named A and only shows the
                    // toast, while tapping B leaves both selected.
                    val quotas = LoginState.getFirstQuotaHeaders()
                    val list = quotas
                        ?.filter { it.select }
                    // the last selected entry cannot be deselected
                    if (list?.size == 1 && list[0].name == data.name) {
                        ToastUtils.showToast(getString(R.string.Ra))
                        return@setOnItemClickListener
                    }
                    data.select = !data.select

                    // Only the first stored entry with the same name is updated, because entries
                    // are matched by name, not by position.
                    quotas
                        ?.find { it.name == data.name }
                        ?.select = data.select
                    LoginState.setFirstQuotaHeaders(quotas)
                    firstAdapter.notifyItemChanged(position)
                }
            }
    }

    /**
     * Same rules as firstAdapter, applied to the second header list and its own LoginState getter
     * and setter.
     */
    private val secondAdapter: QuotaAdapter by lazy {
        QuotaAdapter(null)
            .apply {
                setOnItemClickListener { _, _, position ->
                    val data = secondAdapter.getItem(position)

                    val quotas = LoginState.getSecondQuotaHeaders()
                    val list = quotas
                        ?.filter { it.select }
                    // the last selected entry cannot be deselected
                    if (list?.size == 1 && list[0].name == data.name) {
                        ToastUtils.showToast(getString(R.string.Ra))
                        return@setOnItemClickListener
                    }
                    data.select = !data.select

                    quotas
                        ?.find { it.name == data.name }
                        ?.select = data.select
                    LoginState.setSecondQuotaHeaders(quotas)
                    secondAdapter.notifyItemChanged(position)
                }
            }
    }

    override fun getLayoutRes() = layoutRes

    override fun network(type: Int) {}

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.M2.layoutManager = LinearLayoutManager(this)
        bindingView.L2.layoutManager = LinearLayoutManager(this)

        bindingView.M2.adapter = firstAdapter
        bindingView.L2.adapter = secondAdapter
    }

    override fun initData() {
        firstAdapter.setList(LoginState.getFirstQuotaHeaders())
        secondAdapter.setList(LoginState.getSecondQuotaHeaders())
    }

    /**
     * Runs on every pause, not only when the page finishes, so the event may be posted several
     * times during one visit.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault()
            .post(BackHandOrderEvent())
    }
}
