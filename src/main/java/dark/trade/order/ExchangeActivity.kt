/*
 * Builds a screen that lists every exchange from ExchangeCache2. Each exchange is an item with a
 * horizontal row of product-name filters and a three-column grid of its contracts. Picking a name
 * refills that exchange's grid, and tapping a contract adds it to or removes it from the optional
 * list through a network call. Whether a contract is currently optional is read from and written
 * to ExchangeCache under the key contractCode + isMainConnection. Every request passes through
 * callApi, which turns thrown errors into an HttpResult and runs handleError before the caller
 * updates the UI on the main thread.
 */
package dark.trade.order

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.google.gson.reflect.TypeToken
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.adapter.ContractAdapter
import com.zdfutures.www.adapter.NameSelectAdapter
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.NameSelectBean
import com.zdfutures.www.databinding.ActivityExchangeBinding
import com.zdfutures.www.databinding.ItemExchangeBinding
import com.zdfutures.www.event.OptionalSuccessEvent
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils

import http.ApiService
import http.ErrorMapper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * that Android needs to create the activity.
 */
class ExchangeActivity(
    private val layout: Int = R.layout.activity_exchange
) : BaseActivity<ActivityExchangeBinding>() {

    override fun getLayoutRes(): Int = layout

    override fun initData() {}

    /**
     * Tracks only the expand-all button. Per-item toggles leave it alone, so the next expand-all
     * click flips it whatever the items currently show.
     */
    private var expanded = false

    /**
     * The expand-all listener is set before the early return. If getExchangeList returns null, the
     * container stays empty but the button is still wired.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun initView(savedInstanceState: Bundle?) {

        // ⭐ 展开 / 收起所有合约
        bindingView.llExpandAll.setOnClickListener {
            onExpandAllClick()
        }

        // ⭐ 获取交易所列表
        val exchanges = ExchangeCache2.getExchangeList() ?: return

        // One item view is appended to llContainer per exchange, in list order. setAllDetails
        // later depends on each child being such an item root.
        exchanges.forEach { exchange ->

            // ⭐ 延迟加载条目布局
            val itemBinding = lazy {
                // Inflating with a null parent and false leaves the view unattached until addView
                // places it in the container.
                ItemExchangeBinding.inflate(
                    LayoutInflater.from(this),
                    null,
                    false
                )
            }

            // 设置交易所名称
            itemBinding.value.tvExchangeName.text = exchange.exchangeName

            // 横向商品 RecyclerView
            val rvNames = itemBinding.value.rvNames
            rvNames.layoutManager =
                LinearLayoutManager(
                    this,
                    RecyclerView.HORIZONTAL,
                    false
                )

            // 3列合约网格
            val rvContracts = itemBinding.value.rvContracts
            rvContracts.layoutManager = GridLayoutManager(this, 3)

            // ⭐ 拿到该交易所下所有合约
            val products = ExchangeCache2.getExchangeContractMap()?.get(exchange.exchangeId)

            // The Gson JSON-tree round trip turns whatever products holds into fresh ExchangeBean
            // objects. A missing map entry becomes an empty list through orEmpty, so such an
            // exchange shows only the "All" name.
            val gson = com.google.gson.Gson()
            val json = gson.toJsonTree(products.orEmpty())

            val allData: List<ExchangeBean> =
                gson.fromJson(
                    json,
                    object : TypeToken<List<ExchangeBean>>() {}.type
                )

            // ⭐ 商品名称去重
            val nameList = allData
                .distinctBy { it.productName }
                .map {
                    // distinctBy keeps the first bean for each productName, so that bean's
                    // productCode is the one used. For example, two beans named "X" with codes "a"
                    // and "b" give one entry with code "a".
                    NameSelectBean(
                        it.productName,
                        it.productCode,
                        false
                    )
                }
                .toMutableList()

            // ⭐ 首项：默认选中，code 为空
            nameList.add(
                0,
                NameSelectBean(
                    getString(R.string.all),
                    "",
                    true
                )
            )

            // Position 0 is the "All" entry with an empty code, so every product name sits one
            // position after its place in the distinct list.
            val nameAdapter = NameSelectAdapter(nameList)
            // The grid starts with all of the exchange's contracts, which matches the preselected
            // "All" entry.
            val contractAdapter = ContractAdapter(allData)

            rvNames.adapter = nameAdapter
            rvContracts.adapter = contractAdapter

            // ⭐ 选择商品
            nameAdapter.setOnItemClickListener { _, _, pos ->
                onNameSelected(
                    nameAdapter,
                    products,
                    contractAdapter,
                    pos
                )
            }

            // ⭐ 点击合约
            contractAdapter.setOnItemClickListener { _, _, pos ->
                onContractClick(contractAdapter, pos)
            }

            // ⭐ 单独展开 / 收起
            itemBinding.value.llItem.setOnClickListener {
                // Expanding a single item does not change the expanded flag.
                toggleItemDetail(itemBinding.value)
            }

            // 加入 UI
            bindingView.llContainer.addView(itemBinding.value.llItem)
        }
    }

    override fun network(netStatus: Int) {}

    /**
     * ================== 数据层 ==================
     */

    /** 添加自选 */
    private fun enableOption(
        adapter: ContractAdapter,
        item: ExchangeBean,
        pos: Int
    ) {

        // The dialog opens before the coroutine starts. Both the failure branch and the success
        // branch dismiss it on the main thread.
        showProgressDialog()

        val params = JSONObject()
        // A bean whose flag is 1 sends its productCode; any other value sends its contractCode.
        params["contractId"] =
            if (item.isMainConnection() == 1)
                item.productCode
            else
                item.contractCode

        // Only the add request carries isMainConnection; the remove request sends just contractId.
        params.put("isMainConnection", item.isMainConnection())

        lifecycleScope.launch(Dispatchers.IO) {
            val result = callApi(params) { api, body ->
                api.addOptional(body)
            }

            // handleError has already run inside callApi, so a failed call toasts result.message
            // here as well as whatever handleError showed.
            if (result.errorCode != 0) {
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                    ToastUtils.showToast(result.message)
                }
                return@launch
            }

            // item is the adapter's own bean, so notifyItemChanged redraws the row with the new
            // state.
            item.setOption(true)
            // The cache key is contractCode followed by the flag, e.g. "code" + 1 gives "code1".
            // Adding updates a bean already cached, and stores the adapter's own item when the
            // key is absent, so the next click removes.
            ExchangeCache
                .getExchangeBean(item.contractCode + item.isMainConnection())
                ?.setOption(true)
                ?: ExchangeCache.put(item.contractCode + item.isMainConnection(), item)

            withContext(Dispatchers.Main) {
                dismissProgressDialog()
                adapter.notifyItemChanged(pos)
            }

            // The event is posted from the IO coroutine and only on success, because failures
            // return earlier.
            EventBus.getDefault().post(OptionalSuccessEvent())
        }
    }

    /** 取消自选 */
    private fun disableOption(
        adapter: ContractAdapter,
        item: ExchangeBean,
        pos: Int
    ) {

        showProgressDialog()

        val params = JSONObject()
        params["contractId"] =
            if (item.isMainConnection() == 1)
                item.productCode
            else
                item.contractCode

        lifecycleScope.launch(Dispatchers.IO) {
            val result = callApi(params) { api, body ->
                api.removeOptional(body)
            }

            if (result.errorCode != 0) {
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                    ToastUtils.showToast(result.message)
                }
                return@launch
            }

            // Removing always overwrites the cache entry with this bean set to false. On the next
            // click, onContractClick sees isOption false and adds again.
            item.setOption(false)
            ExchangeCache.put(
                item.contractCode + item.isMainConnection(),
                item
            )

            withContext(Dispatchers.Main) {
                dismissProgressDialog()
                adapter.notifyItemChanged(pos)
            }

            EventBus.getDefault().post(OptionalSuccessEvent())
        }
    }

    /**
     * ================== 网络层 ==================
     */
    private suspend fun callApi(
        params: JSONObject,
        request: suspend (ApiService, JSONObject) -> HttpResult<ExchangeBean>

    ): HttpResult<ExchangeBean> =
        withContext(Dispatchers.IO) {

            // ⭐ 实际网络请求
            val result = try {
                request(
                    ApiClient.getApiService(this@ExchangeActivity),
                    params
                )
            } catch (e: Throwable) {
                // Any Throwable from the request is mapped to an HttpResult, so callers receive a
                // result instead of the exception.
                ErrorMapper.fromThrowable(
                    this@ExchangeActivity,
                    e
                ).also {
                    LogUtils.error("ApiCaller", e.message)
                }
            }

            // Runs before the result is returned, so navigation or toasts from handleError happen
            // before the caller's own handling.
            handleError(result)

            result
        }

    /**
     * Maps non-zero error codes to UI reactions. Every UI call is switched to the main thread,
     * while the log-only codes stay on the current dispatcher.
     */
    private suspend fun handleError(result: HttpResult<ExchangeBean>) {
        if (result.errorCode == 0) return

        when (result.errorCode) {

            -1 -> withContext(Dispatchers.Main) {
                if (LoginState.isLoginCacheEnabled()) {
                    // When the cache list is null, ?.size is null and so differs from 0, which
                    // means a null list also opens LoginActivity.
                    if (
                        LoginCacheStore.getLoginCacheList()?.size != 0
                    ) {
                        startActivity(
                            Intent(
                                this@ExchangeActivity,
                                LoginActivity::class.java
                            )
                        )
                        // Leaving the withContext block here skips the LoginActivity2 start below,
                        // so only one login screen opens.
                        return@withContext
                    }
                }
                startActivity(
                    Intent(
                        this@ExchangeActivity,
                        LoginActivity2::class.java
                    )
                )
            }

            400 -> withContext(Dispatchers.Main) {
                ToastUtils.showToast("param error")
            }

            500 -> withContext(Dispatchers.Main) {
                ToastUtils.showToast("server error")
            }

            // Code 504 is only logged; the user sees nothing from handleError.
            504 -> LogUtils.debug("断网中，没有网络缓存")

            4000 -> {
                // An unset value reads as 1, so the toast is shown unless a different status has
                // been stored.
                val networkStatus =
                    Hawk.get("networkStatus", 1)

                if (networkStatus == 1) {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast(result.message)
                    }
                }
            }

            4001 -> LogUtils.debug("网络连接超时或者网络连接不可达")

            4002 -> LogUtils.error("IO异常")

            else -> {
                // Unlisted codes toast the server message; a null message shows nothing.
                result.message?.let {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast(it)
                    }
                }
            }
        }
    }

    /**
     * ================== UI 行为 ==================
     */

    /** 商品名称选择 */
    private fun onNameSelected(
        nameAdapter: NameSelectAdapter,
        allData: List<ExchangeBean>?,
        contractAdapter: ContractAdapter,
        pos: Int
    ) {

        // data is the adapter's own list, so the setSelect calls below change what it draws once
        // it is notified.
        val data = nameAdapter.data
        val selected = data[pos]

        data.forEachIndexed { index, bean ->
            bean.setSelect(index == pos)
        }

        nameAdapter.notifyDataSetChanged()

        // Position 0 reloads the full list from the exchange's products passed in from initView,
        // converted again through Gson.
        if (pos == 0) {
            val gson = com.google.gson.Gson()
            val json = gson.toJsonTree(allData)

            contractAdapter.setList(
                gson.fromJson(
                    json,
                    object : TypeToken<List<ExchangeBean>>() {}.type
                )
            )
        } else {
            // Other positions look up the selected code in the product map. If there is no entry,
            // the grid keeps its current contracts even though the highlighted name has moved.
            ExchangeCache2
                .getProductMap()
                ?.get(selected.code)
                ?.let {
                    val gson = com.google.gson.Gson()
                    contractAdapter.setList(
                        gson.fromJson(
                            gson.toJsonTree(it),
                            object : TypeToken<List<ExchangeBean>>() {}.type
                        )
                    )
                }
        }
    }

    /** 点击合约 */
    private fun onContractClick(
        adapter: ContractAdapter,
        pos: Int
    ) {

        // The add-or-remove choice comes from the cached bean, not from the adapter item's own
        // option flag.
        val item = adapter.getItem(pos)
        val cache =
            ExchangeCache.getExchangeBean(
                item.contractCode + item.isMainConnection()
            )

        // A missing cache entry or a false flag both lead to adding.
        if (cache?.isOption() == true) {
            disableOption(adapter, item, pos)
        } else {
            enableOption(adapter, item, pos)
        }
    }

    /** 单个展开 / 收起 */
    private fun toggleItemDetail(item: ItemExchangeBinding) {
        // The decision is based on the content's current visibility, so it stays correct whatever
        // state expand-all left the item in.
        if (item.llContent.visibility == View.GONE) {
            item.llContent.visibility = View.VISIBLE
            item.ivArrow.setImageResource(
                R.drawable.ic_expanded
            )
        } else {
            item.llContent.visibility = View.GONE
            item.ivArrow.setImageResource(
                R.drawable.ic_collapsed
            )
        }
    }

    /** 展开 / 收起全部切换 */
    private fun onExpandAllClick() {

        if (expanded) {
            expanded = false
            setAllDetails(false)
        } else {
            expanded = true
            setAllDetails(true)
        }
    }

    /** 全部展开 / 收起 */
    private fun setAllDetails(isExpand: Boolean) {

        // Each child must be a LinearLayout with a RelativeLayout header at index 0 and a
        // LinearLayout content at index 1, or the casts throw.
        val count = bindingView.llContainer.childCount

        for (i in 0 until count) {

            val itemView = bindingView.llContainer.getChildAt(i) as LinearLayout
            val header =
                itemView.getChildAt(0) as RelativeLayout
            val content =
                itemView.getChildAt(1) as LinearLayout
            val arrow =
                header.findViewById<ImageView>(R.id.iv_toggle)

            if (isExpand) {
                content.visibility = View.VISIBLE
                arrow.setImageResource(
                    R.drawable.ic_expanded
                )
                // The global arrow is set inside the loop, so with no children it keeps its
                // previous image.
                bindingView.ivExpandAll.setImageResource(
                    R.drawable.ic_expanded
                )
            } else {
                content.visibility = View.GONE
                arrow.setImageResource(
                    R.drawable.ic_collapsed
                )
                bindingView.ivExpandAll.setImageResource(
                    R.drawable.ic_collapsed
                )
            }
        }
    }
}
