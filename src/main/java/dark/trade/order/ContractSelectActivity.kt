/*
 * Shows a searchable list of contracts and lets the user open one, return it to the caller, or add
 * or remove it from the optional list. Rows come from ExchangeCache2 through filterSource, which
 * applies the optionOnly and mainOnly toggles, and filterContracts narrows them by the search text
 * before handing them to the adapter. Taps on a row or on its R.id.Q child are wired in
 * createAdapter and read pageType and the ExchangeCache entry for that row. addOption and
 * removeOption call the API on the IO dispatcher, mark the item, refresh its row on the main
 * thread and post OptionalSuccessEvent.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONObject
import com.github.promeg.pinyinhelper.Pinyin
import com.zdfutures.www.R
import com.zdfutures.www.adapter.ContractAdapter
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.databinding.ActivityContractSelectBinding
import com.zdfutures.www.event.OptionalSuccessEvent
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper
import http.HttpErrorHandler
import java.io.Serializable
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * The layout id passed in, or R.layout.M by default, is what getLayoutRes hands to the base class.
 */
class ContractSelectActivity(
    private val layoutRes: Int = R.layout.M
) : BaseActivity<ActivityContractSelectBinding>(), View.OnClickListener {

   /**
    * Read from the "type" extra in initView, defaulting to 0; the item click listener uses it to
    * choose between opening KlineActivity and finishing with a result.
    */
   private var pageType = 0
   var mainOnly = false

    var optionOnly = false

    /**
     * Lazy because createAdapter needs this activity, and its listeners reach back through
     * activity.adapter when a click happens.
     */
    private val adapter: ContractAdapter by lazy {
        createAdapter(this@ContractSelectActivity)
    }
    /**
     * One list reused by every filterContracts call: it is cleared and refilled each time, then
     * passed to the adapter.
     */
    private var filteredList: MutableList<ExchangeBean> = ArrayList()
    private fun removeOption(
        contractAdapter: ContractAdapter,
        item: ExchangeBean,
        position: Int
    ) {
        // Only the id is sent. For a main-connection row (isMainConnection == 1) that id is
        // productCode, otherwise contractCode.
        val json = JSONObject()
        json["contractId"] = if(item.isMainConnection==1){
            item.productCode
        }else {
            item.contractCode
        }
        //正在执行耗时
        lifecycleScope.launch(Dispatchers.IO) {

            val result = callApi(this@ContractSelectActivity){
                ApiClient.getApiService(this@ContractSelectActivity).removeOptional(json)
            }

            // On a non-zero errorCode callApi has shown it by the app's rule; the item, cache, row and
            // event are left unchanged.
            if (result.errorCode != 0)
                return@launch
            item.isOption = false
            // The cache key joins contractCode and isMainConnection, so code "ab123" with flag 0
            // gives "ab1230", the same key the click listeners look up.
            ExchangeCache.put(item.contractCode+item.isMainConnection, item)
             // The coroutine runs on IO, so the toast and the row refresh are moved to the main
             // thread; R.id.Q is passed as the change payload.
             withContext(Dispatchers.Main) {
                 ToastUtils.showToast( item.contractName + getString(R.string.r9)  + getString(R.string.h6))
                contractAdapter.notifyItemChanged(position, R.id.Q)
            }
            EventBus.getDefault().post(OptionalSuccessEvent())
        }
    }

    override fun network(type: Int) {}

    override fun initView(savedInstanceState: Bundle?) {
     // Must be set before any row is tapped, since the listeners in createAdapter read it on each
     // click.
     pageType=   intentExtras.getInt("type",0)
        bindingView.recyclerView.run {
            layoutManager =
                LinearLayoutManager(this@ContractSelectActivity)
            adapter = this@ContractSelectActivity.adapter
        }
        bindingView.btnOptionOnly.setOnClickListener(this)
        bindingView.btnMainOnly.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.u5 -> {
                // Each tap flips the flag and swaps the button background between R.color.r1 (off)
                // and R.color.j1 (on).
                optionOnly = if (optionOnly){
                    bindingView.btnOptionOnly.setBackgroundResource(R.color.r1)
                    false
                } else{
                    bindingView.btnOptionOnly.setBackgroundResource(R.color.j1)
                    true
                }
                // Reapplies the current search text to the newly chosen source, so the list stays
                // filtered as the toggles change.
                filterContracts(
                    bindingView.etSearch.getText()
                        .toString(),filterSource()
                )

            }
            R.id.e5 -> {
                mainOnly = if (mainOnly){
                    bindingView.btnMainOnly.setBackgroundResource(R.color.r1)
                    false
                } else{
                    bindingView.btnMainOnly.setBackgroundResource(R.color.j1)
                    true
                }
                filterContracts(
                    bindingView.etSearch.getText()
                        .toString(),filterSource()
                )
            }
        }
    }
    /**
     * Every branch keeps only rows with isMainConnection == 0. With both flags on, the result is
     * the optional contracts that also have isMain == 1. When the cache returns null,
     * filterContracts shows an empty list.
     */
    private fun filterSource(): MutableList<ExchangeBean>? {
        return if (optionOnly&&mainOnly){
            ExchangeCache2.getOptionalContracts()?.filter { it.isMain==1&&it.isMainConnection==0 }?.toMutableList()
        }else{
            if (optionOnly){
                ExchangeCache2.getOptionalContracts()?.filter { it.isMainConnection==0 }?.toMutableList()
            }else{
                if (mainOnly){
                    ExchangeCache2.getMainList().filter { it.isMainConnection==0 }.toMutableList()
                }else{
                    ExchangeCache2.getContracts()?.filter { it.isMainConnection==0 }?.toMutableList()
                }
            }
        }

    }
    override fun initData() {

        // Same as filterSource with both toggles off: every cached contract except the
        // main-connection rows.
        val list = ExchangeCache2.getContracts()?.filter { it.isMainConnection==0 }?.toMutableList()
        adapter.setList(list)
        bindingView.etSearch.imeOptions = EditorInfo.IME_ACTION_DONE
        bindingView.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, so the list is refiltered as each character is typed or
                // deleted.
                filterContracts(
                    s.toString(),filterSource()
                )
            }
        })
    }

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    private fun addOption(
        contractAdapter: ContractAdapter,
        item: ExchangeBean,
        position: Int
    ) {
        val json = JSONObject()
        json["contractId"] = if(item.isMainConnection==1){
            item.productCode
        }else {
            item.contractCode
        }
        // Unlike removeOption, the add request also carries the main-connection flag alongside the
        // id.
        json["isMainConnection"] = item.isMainConnection
        lifecycleScope.launch(Dispatchers.IO) {

            val result = callApi(this@ContractSelectActivity){
                ApiClient.getApiService(this@ContractSelectActivity).addOptional(json)
            }
            if (result.errorCode != 0)
                return@launch
            item.isOption = true
            // Marks the cached bean in place rather than putting item back. The child click
            // listener reads this cached isOption to choose add or remove next time.
            ExchangeCache.getExchangeBean(item.contractCode+item.isMainConnection)?.isOption = true

             withContext(Dispatchers.Main) {
                 ToastUtils.showToast(item.contractName +
                     getString(R.string.r9)+ getString(R.string.F7))
                contractAdapter.notifyItemChanged(position, R.id.Q)
            }
            EventBus.getDefault().post(OptionalSuccessEvent())
        }
    }

    companion object {

        /**
         * Builds the adapter with no initial data; initData fills it later.
         */
        private fun createAdapter(
            activity: ContractSelectActivity
        ): ContractAdapter {
            val contractAdapter =
                ContractAdapter(null).apply {
                    addChildClickViewIds(R.id.Q)
                    setOnItemClickListener { _, _, position ->
                        val item = activity.adapter.getItem(position)
                        // The row's own bean is not used directly. The tap only acts when the
                        // cache holds an entry for the same code-plus-flag key, and a missing
                        // entry does nothing.
                        val bean = ExchangeCache.getExchangeBean(item.contractCode+item.isMainConnection)
                        bean?.let {
                            // pageType 0 opens KlineActivity with the bean and type 3. pageType 2
                            // finishes with result code 333 and the bean. Any other value finishes
                            // with result code 222, the bean and type 3.
                            if (activity.pageType==0) {
                                val bundle = Bundle()
                                bundle.putParcelable("bean", bean)
                                bundle.putInt("type", 3)
                                activity.baseStartActivity(KlineActivity::class.java, bundle, true)
                            } else if (activity.pageType==2){
                                val intent = Intent()
                                intent.putExtra("bean", bean as Serializable)
                                activity.setResult(333, intent)
                                activity.finish()
                            }else{
                                val intent = Intent()
                                intent.putExtra("bean", bean as Serializable)
                                intent.putExtra("type", 3)
                                activity.setResult(222, intent)
                                activity.finish()
                            }

                        }

                    }

                    // Fires for R.id.Q, the child id registered above, and toggles the row's
                    // optional state.
                    setOnItemChildClickListener { _, _, position ->
                        val item = activity.adapter.getItem(position)
                        val cachedBean = ExchangeCache.getExchangeBean(item.contractCode+item.isMainConnection)
                        if (cachedBean == null) return@setOnItemChildClickListener
                        // The choice is driven by the cached bean's isOption, so a row whose cache
                        // entry says optional is removed and any other is added.
                        if (cachedBean.isOption==true) {
                            activity.removeOption(
                                activity.adapter,
                                item,
                                position
                            )
                        } else {
                            activity.addOption(
                                activity.adapter,
                                item,
                                position
                            )
                        }
                    }
                }
            return contractAdapter
        }
    }

    //设置数据内容
    fun filterContracts(keyword: String,source: MutableList<ExchangeBean>?) {
        // If any character of the keyword is Chinese, the search compares it against names;
        // otherwise it matches pinyin initials or the contract code.
        var hasChinese = false
        for (index in keyword.indices) {
            if (Pinyin.isChinese(keyword[index])) {
                hasChinese = true
            }
        }
        filteredList.clear()

        if (null != source) {
            // Lowercasing uses the device locale in the Chinese branch. The other branch uses
            // lowercase(), which is locale-independent.
            val lowerCaseKey: String = keyword.lowercase(Locale.getDefault())
            for (item in source) {
                if (hasChinese) {
                    // Chinese branch: a row matches when its lowercased name, or its exchangeCode
                    // as text, contains the keyword.
                    if ((item.contractName?.lowercase(Locale.getDefault())?.contains(lowerCaseKey) == true || item.exchangeCode.toString()
                            .contains(lowerCaseKey))
                    ) {
                        filteredList.add(item)
                    }
                } else {
                    // Builds one letter per name character from the first letter of its pinyin. A
                    // name whose characters read "huang" and "jin" gives "hj", so the keyword "HJ"
                    // matches.
                    var initials = ""
                    if (item.contractName != null) {
                        for (index in item.contractName!!.indices) {
                            initials += Pinyin.toPinyin(item.contractName!!.get(index))?.firstOrNull()
                                ?.toString()?.lowercase()
                        }
                    }
                    // Code matching ignores spaces and case on both sides: the keyword "AB 12"
                    // becomes "ab12" and matches code "ab123".
                    if (initials.contains(keyword.lowercase()) || item.contractCode.toString().replace( " ","")
                            .lowercase().contains(
                                keyword.replace( " ","").lowercase()
                            )
                    ) {
                        filteredList.add(item)
                    }
                }
            }
        }
        // Replaces the adapter contents with the matches; an empty or null source leaves the list
        // empty.
        adapter.setList(filteredList)
    }
}

/** Runs a call: a thrown error becomes an error result; any error code goes through the app's rule. */
private suspend fun <T> callApi(ctx: Context, call: suspend () -> HttpResult<T>): HttpResult<T> {
    // A thrown error is turned into a result by ErrorMapper, so callers only ever check errorCode
    // and never see an exception.
    val result = try { call() } catch (e: Throwable) { ErrorMapper.fromThrowable(ctx, e) }
    // Runs for every result, successful or not; the same result is then returned unchanged.
    HttpErrorHandler.handle(ctx, result)
    return result
}
