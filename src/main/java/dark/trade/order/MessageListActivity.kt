/*
 * Shows a paged list of messages and opens a detail screen when one is tapped. Each onResume
 * resets to the first page and loads it, and the adapter's load-more footer asks for each later
 * page. Every request goes through checkedCall, which turns a thrown exception into an error
 * result and passes any non-zero errorCode to handleError. The page counter is shared by these
 * paths, so a page is only counted as loaded after a successful response.
 */
package dark.trade.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.adapter.MessageAdapter
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.databinding.ActivityMessageListBinding
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import http.ApiService
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * MessageListActivity（消息列表页）
 */
class MessageListActivity(
    private val layoutRes: Int = R.layout.activity_message_list
) : BaseActivity<ActivityMessageListBinding>() {

    /**
     * Built lazily on first use in initView, so the item click listener from createAdapter is
     * already attached when the list is shown.
     */
    private val adapter: MessageAdapter by lazy { createAdapter() }
    /**
     * Page number of the next request. It goes up only after a successful response, so a failed
     * page is asked for again on the next try.
     */
    private var page = 1
    private val pageSize = 20

    override fun getLayoutRes(): Int = layoutRes

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.recyclerView.layoutManager = LinearLayoutManager(this)
        bindingView.recyclerView.adapter = adapter
        // Scrolling to the footer requests whatever page the counter currently holds.
        adapter.loadMoreModule.setOnLoadMoreListener { loadMessages() }
    }

    override fun initData() {
        // 数据在 onResume 中加载
    }

    private fun loadMessages() {
        showProgressDialog()
        // The params are built on Default, the call runs on IO and all adapter and dialog work
        // switches to Main. lifecycleScope cancels this when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Default) {
            val params = JSONObject()
            params["rows"] = pageSize
            params["page"] = page
            val result = withContext(Dispatchers.IO) {
                checkedCall { apiService ->
                    apiService.messageList(params)
                }
            }
            // A non-zero code has already been reported by checkedCall, so this branch only
            // updates the list.
            if (result.errorCode == 0) {
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                    // The first page replaces the list. With a total of 12 and 12 records
                    // returned, 12 == 12 ends load-more at once. A null total counts as 0, so an
                    // empty first page also ends it.
                    if (page == 1) {
                        adapter.setNewInstance(result.data?.getRecords())
                        if (adapter.data.size == (result.data?.getTotal()?.toInt() ?: 0)) {
                            adapter.loadMoreModule.loadMoreEnd(false)
                        }
                    } else {
                        // Later pages are appended. With a total of 45, a page that brings the
                        // list from 40 to 45 ends load-more. One that brings it to 40 only
                        // completes this load, and an empty page ends it.
                        result.data?.getRecords()?.let { records ->
                            if (records.size > 0) {
                                adapter.addData(records)
                                if (adapter.data.size == (result.data?.getTotal()?.toInt() ?: 0)) {
                                    adapter.loadMoreModule.loadMoreEnd(false)
                                } else {
                                    adapter.loadMoreModule.loadMoreComplete()
                                }
                            } else {
                                adapter.loadMoreModule.loadMoreEnd(false)
                            }
                        }
                    }
                    // Runs after every successful response, including the first page, so the next
                    // load-more asks for page 2.
                    page++
                }
            } else {
                withContext(Dispatchers.Main) { dismissProgressDialog() }
                // A failed later page lets the footer offer the same page again.
                if (page > 1) withContext(Dispatchers.Main) { adapter.loadMoreModule.loadMoreFail() }
            }
        }
    }

    private fun createAdapter(): MessageAdapter {
        val messageAdapter = MessageAdapter(null)
        messageAdapter.setOnItemClickListener { adapter, view, position -> onItemClick(adapter, view, position) }
        return messageAdapter
    }

    private fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val extras = Bundle()
        // The whole tapped item goes to the detail screen under the key "type".
        extras.putSerializable("type", adapter.getItem(position))
        baseStartActivity(MessageDetailActivity::class.java, extras, false)
        // 打开详情后按消息 id 发起请求
        requestDetail(adapter.getItem(position).getId())
    }

    private fun requestDetail(id: String) {
        showProgressDialog()
        lifecycleScope.launch(Dispatchers.Default) {
            val params = JSONObject()
            params["id"] = id
            // The result is not used. Only the error handling inside checkedCall has any effect.
            withContext(Dispatchers.IO) {
                checkedCall { apiService ->
                    apiService.messageDetail(params)
                }
            }
            withContext(Dispatchers.Main) { dismissProgressDialog() }
        }
    }

    // 发起请求，异常转换为错误结果，并统一处理错误码
    private suspend fun <T> checkedCall(call: suspend (ApiService) -> HttpResult<T>): HttpResult<T> {
        // Exceptions become an error result, so callers check errorCode and never need their own
        // try block.
        val result: HttpResult<T> = try {
            call(ApiClient.getApiService(this@MessageListActivity))
        } catch (e: Throwable) {
            val mapped = ErrorMapper.fromThrowable(this@MessageListActivity, e)
            LogUtils.logWithTag("ApiCaller", e.message)
            mapped
        }
        // Runs on the caller's dispatcher (IO here). handleError switches to Main itself for
        // toasts and navigation.
        if (result.errorCode != 0) {
            handleError(result)
        }
        return result
    }

    private suspend fun handleError(result: HttpResult<*>) {
        when (result.errorCode) {
            -1 -> withContext(Dispatchers.Main) {
                // With the login cache enabled and a cache list that is null or not empty, -1
                // opens LoginActivity. In every other case it opens LoginActivity2.
                if (LoginState.isLoginCacheEnabled()) {
                    val caches = LoginCacheStore.getLoginCacheList()
                    if (caches == null || caches.size != 0) {
                        this@MessageListActivity.startActivity(Intent(this@MessageListActivity, LoginActivity::class.java))
                        return@withContext
                    }
                }
                this@MessageListActivity.startActivity(Intent(this@MessageListActivity, LoginActivity2::class.java))
            }
            400 -> withContext(Dispatchers.Main) { ToastUtils.showToast("param error") }
            500 -> withContext(Dispatchers.Main) { ToastUtils.showToast("server error") }
            504 -> LogUtils.logWarning("断网中，没有网络缓存")
            4000 -> {
                // A 4000 toast only appears when the stored "networkStatus" is 1, which is also
                // the default when nothing is stored.
                val networkStatus = Hawk.get("networkStatus", 1)
                if (networkStatus == 1) {
                    withContext(Dispatchers.Main) { ToastUtils.showToast(result.getMessage()) }
                }
            }
            4001 -> LogUtils.logWarning("网络连接超时或者网络连接不可达")
            4002 -> LogUtils.error("IO异常")
            else -> {
                // Any other code shows its message, if there is one. The 504, 4001 and 4002 codes
                // above are only logged.
                result.getMessage()?.let { msg ->
                    withContext(Dispatchers.Main) { ToastUtils.showToast(msg) }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to the screen always reloads from the first page, which replaces the list.
        page = 1
        loadMessages()
    }

    override fun network(type: Int) {
    }
}
