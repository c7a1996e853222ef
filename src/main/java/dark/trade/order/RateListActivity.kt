/*
 * Fetches a list of RateBean entries and shows them in a RecyclerView, turning each non-zero error
 * code into a login redirect, a toast or a log line. initData starts loadRates, which shows a
 * progress dialog, runs the request and the error handling on the IO dispatcher, and switches to
 * Main for each UI call. The result then returns to Main, where the dialog is dismissed and any
 * data goes to the adapter that initView attached.
 */
package dark.trade.order

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.adapter.RateAdapter
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.RateBean
import com.zdfutures.www.databinding.ActivityRateListBinding
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 费率列表页：请求费率列表并处理错误码。
 */
class RateListActivity @JvmOverloads constructor(
    private val layoutRes: Int = R.layout.I
) : BaseActivity<ActivityRateListBinding>() {
    /**
     * The lazy value is built once on first read, so the adapter attached in initView is the same
     * instance that later receives setList.
     */
    private val adapterLazy: Lazy<RateAdapter?> = lazy { createAdapter() }

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.recyclerView.layoutManager = LinearLayoutManager(this)
        bindingView.recyclerView.adapter = adapter
    }

    override fun initData() {
        loadRates()
    }

    override fun network(type: Int) {}

    override fun getLayoutRes(): Int = layoutRes

    private val adapter: RateAdapter?
        get() = adapterLazy.value

    private fun loadRates() {
        showProgressDialog()
        lifecycleScope.launch(Dispatchers.Default) {
            val httpResult = withContext(Dispatchers.IO) {
                // A thrown exception is mapped to an HttpResult by ErrorMapper, so transport
                // failures go through the same error-code switch as server replies.
                val result: HttpResult<List<RateBean>> = try {
                    ApiClient.getApiService(this@RateListActivity).getRates()
                } catch (throwable: Throwable) {
                    val error = ErrorMapper.fromThrowable(this@RateListActivity, throwable)
                    LogUtils.error("ApiCaller", throwable.message)
                    error
                }
                if (result.errorCode != 0) {
                    when (result.errorCode) {
                        -1 -> {
                            withContext(Dispatchers.Main) {
                                if (LoginState.isLoginCacheEnabled()) {
                                    val loginCaches = LoginCacheStore.getLoginCacheList()
                                    // The cache list picks the login screen: a null or non-empty
                                    // list opens LoginActivity, while an empty list falls through
                                    // to LoginActivity2. For example, two cached logins open
                                    // LoginActivity, and with the cache disabled LoginActivity2
                                    // opens.
                                    if (loginCaches == null || loginCaches.size != 0) {
                                        startActivity(Intent(this@RateListActivity, LoginActivity::class.java))
                                        return@withContext
                                    }
                                }
                                startActivity(Intent(this@RateListActivity, LoginActivity2::class.java))
                            }
                            // The early return hands back the same result as the block's last
                            // line, so the caller still dismisses the dialog.
                            return@withContext result
                        }
                        400 -> {
                            withContext(Dispatchers.Main) { ToastUtils.showToast("param error") }
                        }
                        500 -> {
                            withContext(Dispatchers.Main) { ToastUtils.showToast("server error") }
                        }
                        504 -> LogUtils.logWarning("断网中，没有网络缓存")
                        4000 -> {
                            // The toast shows only when the stored networkStatus is 1, which is
                            // also the default when no value is stored.
                            if (Hawk.get<Int?>("networkStatus", 1) == 1) {
                                withContext(Dispatchers.Main) { ToastUtils.showToast(result.message) }
                            }
                        }
                        4001 -> LogUtils.logWarning("网络连接超时或者网络连接不可达")
                        4002 -> LogUtils.info("IO异常")
                        else -> {
                            if (result.errorCode != 0) {
                                // A null message shows no toast for an unlisted error code.
                                result.message?.let { message ->
                                    withContext(Dispatchers.Main) { ToastUtils.showToast(message) }
                                }
                            }
                        }
                    }
                }
                result
            }
            // The dialog is dismissed on both paths, but only code 0 with non-null data fills the
            // list.
            if (httpResult.errorCode == 0) {
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                    httpResult.data?.let { adapter?.setList(it) }
                }
            } else {
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * The adapter starts with no data until loadRates succeeds.
     */
    private fun createAdapter(): RateAdapter = RateAdapter(null)
}
