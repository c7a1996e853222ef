/*
 * Shows a settlement statement (fund summary plus four record lists) fetched from the server for
 * one date, in one of two modes chosen once from the launch extras. In query mode the date starts
 * as today, the user can pick another date, and the query button reloads through
 * loadPositionDetails, requestPositionDetails and showPositionDetails. In confirm mode the date is
 * the previous weekday, fetchPositionDetails loads and renders it in one coroutine, and Confirm or
 * Cancel closes the screen. Both paths show a progress dialog before the request and dismiss it on
 * every outcome, and both redirect to a login screen when the result code is -1.
 */
package dark.trade.order

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.adapter.DealRecordAdapter
import com.zdfutures.www.adapter.OffsetDealRecordAdapter
import com.zdfutures.www.adapter.PositionCollectAdapter
import com.zdfutures.www.adapter.PositionRecordAdapter
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.PositionDetailsBean
import com.zdfutures.www.databinding.ActivitySettlementBinding
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Because every constructor parameter has a default, Kotlin also generates the no-argument
 * constructor the framework needs to create the activity.
 * Started with the extra "query" = true it shows the statement of a chosen date (today at first);
 * otherwise (as MainActivity opens it) the previous weekday's statement, to confirm or cancel.
 */
class SettlementActivity(private val layoutRes: Int = R.layout.activity_settlement) :
    BaseActivity<ActivitySettlementBinding>(), View.OnClickListener {

    /**
     * Date sent as the "settleDate" request parameter, always written as yyyy-MM-dd; set by
     * initData, initConfirmData or the date picker, and read when the request is built, so a query
     * uses whatever date is current at that moment.
     */
    private var settleDate = ""
    /**
     * Evaluated on first use and then fixed for the activity's life; initView and initData both
     * branch on it, so they always set up the same mode.
     */
    private val confirmMode by lazy { !intentExtras.getBoolean("query") }
    /**
     * Adapters start with no data and are filled by setList once a result arrives.
     */
    private val positionRecordAdapter: PositionRecordAdapter by lazy { PositionRecordAdapter(null) }
    /**
     * Each adapter is shared by both modes; only the RecyclerView it is attached to differs.
     */
    private val positionCollectAdapter: PositionCollectAdapter by lazy { PositionCollectAdapter(null) }
    private val dealRecordAdapter: DealRecordAdapter by lazy { DealRecordAdapter(null) }
    private val offsetDealRecordAdapter: OffsetDealRecordAdapter by lazy { OffsetDealRecordAdapter(null) }

    /**
     * Returns the constructor argument, so the layout can be swapped by passing another resource
     * id.
     */
    override fun getLayoutRes(): Int {
        return layoutRes
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun initData() {
        // Confirm mode loads the previous weekday's statement instead and skips the date logic
        // below.
        if (confirmMode) return initConfirmData()
        val date = Calendar.getInstance().time
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // The request and the date label get the same string, so the screen always shows the date
        // that was queried.
        settleDate = formatter.format(date)

        bindingView.tvSettleDate.text = settleDate
        // Loads today's statement at once, before any date is picked.
        loadPositionDetails()
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (confirmMode) return initConfirmView()
        // The confirm/cancel bar is hidden here; confirm mode never hides it.
        bindingView.layoutConfirm.visibility = View.GONE
        // Both clicks go to onClick, which tells them apart by view id.
        bindingView.layoutDate.setOnClickListener(this)
        bindingView.btnQuery.setOnClickListener(this)

        // Each list binds to its own RecyclerView before data arrives; showPositionDetails only
        // calls setList on these adapters.
        bindingView.rvPositionRecord.adapter = positionRecordAdapter
        bindingView.rvPositionCollect.adapter = positionCollectAdapter
        bindingView.rvDealRecord.adapter = dealRecordAdapter
        bindingView.rvOffsetDealRecord.adapter = offsetDealRecordAdapter
    }

    override fun network(type: Int) {
    }

    /** The confirm job's views: the same views under its own names, no date picker or query button. */
    private fun initConfirmView() {
        // Only the query button is hidden; the date row gets no click listener in this mode, so
        // tapping it does nothing.
        bindingView.btnQuery.visibility = View.GONE
        bindingView.positionRecordRecycler.adapter = positionRecordAdapter
        bindingView.positionCollectRecycler.adapter = positionCollectAdapter
        bindingView.dealRecordRecycler.adapter = dealRecordAdapter
        bindingView.offsetDealRecordRecycler.adapter = offsetDealRecordAdapter
        // Function references match View.OnClickListener's single View parameter.
        bindingView.confirmButton.setOnClickListener(::onConfirmClick)
        bindingView.cancelButton.setOnClickListener(::onCancelClick)
    }

    private fun initConfirmData() {
        // Example: opened on a Monday, yesterday is Sunday, the loop in getPreviousWeekday steps
        // back through Saturday, and Friday's statement is loaded.
        val calendar = getPreviousWeekday()
        settleDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        bindingView.tvSettleDate.text = settleDate
        fetchPositionDetails()
    }

    /**
     * Flags the trading day as confirmed before closing, which Cancel does not do.
     */
    private fun onConfirmClick(view: View) {
        // Stores the confirmation before finish, so it is saved even though the activity closes
        // right after.
        LoginCacheStore.setTradingDayConfirmed(true)
        finish()
    }

    private fun onCancelClick(view: View) {
        finish()
    }

    private fun getPreviousWeekday(): Calendar {
        // Starts from the current local time; only the date part matters once formatted.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -1)

        // Weekends are skipped one day at a time; at most two steps are needed, since Friday is
        // never a weekend day.
        while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
            calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
        ) {
            calendar.add(Calendar.DAY_OF_YEAR, -1)
        }
        return calendar
    }

    private fun fetchPositionDetails() {
        // Shown before the coroutine starts; each branch below dismisses it on the main thread.
        showProgressDialog()
        // Work starts off the main thread, the request runs on IO, and every view or toast change
        // is switched back to Main; lifecycleScope cancels the job if the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Default) {
            val detailsResult = withContext(Dispatchers.IO) {
                // Any throwable from building or sending the request becomes an HttpResult through
                // ErrorMapper, so the code below always has a result to branch on.
                val response = try {
                    val params = JSONObject()
                    params["settleDate"] = settleDate
                    ApiClient.getApiService(this@SettlementActivity).getPositionDetails(params)
                } catch (throwable: Throwable) {
                    val result = ErrorMapper.fromThrowable(this@SettlementActivity, throwable)
                    LogUtils.error("ApiCaller", throwable.message)
                    result
                }
                when (response.getErrorCode()) {
                    -1 -> {
                        // Pick the login screen based on the saved login state
                        withContext(Dispatchers.Main) {
                            // The first login screen is used when the login cache is enabled and
                            // the cached list is either null or non-empty; an empty list or a
                            // disabled cache leads to the second one.
                            if (LoginState.isLoginCacheEnabled() && LoginCacheStore.getLoginCacheList()?.isEmpty() != true) {
                                startActivity(
                                    Intent(
                                        this@SettlementActivity,
                                        LoginActivity::class.java
                                    )
                                )
                            } else {
                                startActivity(
                                    Intent(
                                        this@SettlementActivity,
                                        LoginActivity2::class.java
                                    )
                                )
                            }
                        }
                    }

                    400 -> {
                        withContext(Dispatchers.Main){
                            ToastUtils.showToast("param error")
                        }
                    }

                    500 -> {
                        withContext(Dispatchers.Main){
                            ToastUtils.showToast("server error")
                        }
                    }

                    // The codes 4002, 4001 and 504 are only logged, with no message to the user.
                    4002 -> {
                        LogUtils.logWarning("IO异常")
                    }

                    4000 -> {
                        // With no saved "networkStatus" the default 1 applies, so the server
                        // message is toasted; any other saved value silences it.
                        if (Hawk.get("networkStatus", 1) == 1) withContext(Dispatchers.Main){
                            ToastUtils.showToast(response.getMessage())
                        }
                    }

                    4001 -> {
                        LogUtils.info("网络连接超时或者网络连接不可达")
                    }

                    504 -> {
                        LogUtils.info("断网中，没有网络缓存")
                    }

                    // Success needs no handling here; the result is rendered after this block.
                    0 -> {
                    }

                    else -> {
                        if (response.getErrorCode() != 0) {
                            response.getMessage()?.let {
                                withContext(Dispatchers.Main){
                                    ToastUtils.showToast(it)
                                }
                            }
                        }
                    }
                }
                // The result is returned whatever its code, so the rendering step can decide on
                // errorCode 0 alone.
                response
            }
            // Any non-zero code leaves the screen as it was and only dismisses the dialog.
            if (detailsResult.getErrorCode() == 0) {
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                    detailsResult.getData()?.let { data ->
                        val userFundInfo = data.getUserFund()
                        // Without fund data the whole fund section is hidden rather than showing
                        // stale values.
                        if (userFundInfo != null) {
                            // Labels use a full-width colon, while the list counts below use an
                            // ASCII colon.
                            bindingView.baseCurrencyText.text = getString(R.string.x) + "：" + userFundInfo.baseCurrency
                            bindingView.yesterdayEquityText.text = userFundInfo.yesterdayEquity
                            // Shown as outflow then inflow, for example "100/250" for 100 out and
                            // 250 in.
                            bindingView.inOutMoneyText.text = userFundInfo.todayOutMoney + "/" + userFundInfo.todayInMoney
                            bindingView.offsetGainLossText.text = userFundInfo.offsetGainLoss
                            bindingView.basePositionGainLossText.text = userFundInfo.basePositionGainLoss
                            bindingView.systemFeeText.text = userFundInfo.systemFee
                            bindingView.dynamicEquityText.text = userFundInfo.dynamicEquity
                            bindingView.systemMarginText.text = userFundInfo.systemMargin
                            bindingView.availableFundText.text = userFundInfo.availableFund
                            bindingView.riskDegreeText.text = userFundInfo.riskDegree
                            bindingView.loginNameText.text = getString(R.string.qa) + "：" + data.getUserLoginName()
                            bindingView.createTimeText.text = getString(R.string.Q5) + "：" + data.getCreateTime()
                            bindingView.fundLayout.visibility = View.VISIBLE
                        } else {
                            bindingView.fundLayout.visibility = View.GONE
                        }
                        val positionRecords = data.getPositionRecordList()
                        // A null list leaves that section's count and rows as they were; an empty
                        // list shows a count of 0.
                        if (positionRecords != null) {
                            bindingView.positionRecordCountText.text =
                                getString(R.string.a2) + ":" + positionRecords.size
                            positionRecordAdapter.setList(positionRecords)
                        }
                        val positionCollectList = data.getPositionCollectList()
                        if (positionCollectList != null) {
                            bindingView.positionCollectCountText.text =
                                getString(R.string.a2) + ":" + positionCollectList.size
                            positionCollectAdapter.setList(positionCollectList)
                        }
                        val dealRecords = data.getDealRecordList()
                        if (dealRecords != null) {
                            bindingView.dealRecordCountText.text =
                                getString(R.string.a2) + ":" + dealRecords.size
                            dealRecordAdapter.setList(dealRecords)
                        }
                        val offsetDeals = data.getOffsetDealRecordList()
                        if (offsetDeals != null) {
                            bindingView.offsetDealRecordCountText.text =
                                getString(R.string.a2) + ":" + offsetDeals.size
                            offsetDealRecordAdapter.setList(offsetDeals)
                        }
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * Picking a date does not reload; the user must tap the query button to fetch the new date.
     */
    override fun onClick(v: View) {
        val curId = v.id
        if(curId == R.id.layout_date) {
            showDatePicker()
        } else if (curId == R.id.btn_query) {
            loadPositionDetails()
        }
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        // The picker opens at today's date, not at the date currently shown.
        val datePickerDialog = DatePickerDialog(this,DatePickerDialog.THEME_HOLO_LIGHT,
            dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH))
        datePickerDialog.show()
    }

    /**
     * Built when the activity object is constructed, so it already exists when showDatePicker
     * first runs.
     */
    private val dateListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
        if (monthOfYear <= 8) {
            if (dayOfMonth <= 9) {
                settleDate = "$year-0" + (monthOfYear + 1) + "-0".plus(dayOfMonth)
            } else {
                settleDate = "$year-0" + (monthOfYear + 1) + "-".plus(dayOfMonth)
            }
        } else {
            if (dayOfMonth <= 9) {
                settleDate = "$year-" + (monthOfYear + 1) + "-0".plus(dayOfMonth)
            } else {
                settleDate = "$year-" + (monthOfYear + 1) + "-".plus(dayOfMonth)
            }
        }
        // Only the label and the stored date change here; no request is made.
        bindingView.tvSettleDate.text = settleDate
    }

    private fun loadPositionDetails() {
        // Dismissed on both branches below, inside showPositionDetails on success or directly on
        // failure.
        showProgressDialog()
        lifecycleScope.launch(Dispatchers.Default) {
            val positionDetailsResult = withContext(Dispatchers.IO) {
                requestPositionDetails()
            }
            // Only code 0 is rendered; requestPositionDetails has already shown or logged any
            // error.
            if (0 == positionDetailsResult.errorCode) {
                withContext(Dispatchers.Main) {
                    showPositionDetails(positionDetailsResult)
                }
            } else {
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * Suspends so it can switch to Main for toasts and navigation while its caller runs it on IO;
     * it returns the result it received or the one mapped from the exception, without retrying.
     */
    private suspend fun requestPositionDetails(): HttpResult<PositionDetailsBean> {
        val info: HttpResult<PositionDetailsBean> = try {
            val jsonInfo = JSONObject()
            jsonInfo["settleDate"] = settleDate
            val api = ApiClient.getApiService(this)
            api.getPositionDetails(jsonInfo)
        } catch (throwable: Throwable) {
            ErrorMapper.fromThrowable(this, throwable).also { webError ->
                LogUtils.logWithTag("ApiCaller", throwable.message)
            }
        }

        // Code 0 skips all handling and the result goes straight back to the caller.
        if(0 != info.errorCode) {
            when (info.errorCode) {
                -1 -> {
                    withContext(Dispatchers.Main) {
                        redirectToLogin()
                    }
                }
                400 -> {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast("param error")
                    }
                }
                500 -> {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast("server error")
                    }
                }
                504 -> {
                    LogUtils.info("断网中，没有网络缓存")
                }
                4000 ->
                    if (1 == Hawk.get("networkStatus", 1)) {
                        withContext(Dispatchers.Main) {
                            ToastUtils.showToast(info.message)
                        }
                    }
                4001 -> {
                    LogUtils.info("网络连接超时或者网络连接不可达")
                }
                4002 -> {
                    LogUtils.error("IO异常")
                }
                else -> {
                    // For any code not listed above, the server message is toasted only when
                    // present; a null message shows nothing.
                    val errorMessage = info.message
                    if (0 != info.errorCode) {
                        if (null != errorMessage) {
                            withContext(Dispatchers.Main) {
                                ToastUtils.showToast(errorMessage)
                            }
                        }
                    }
                }
            }
        }
        return info
    }

    /**
     * Example: cache enabled with a stored list of size 0 opens LoginActivity2; enabled with a
     * null or non-empty list opens LoginActivity; cache disabled always opens LoginActivity2.
     */
    private fun redirectToLogin() {
        if(LoginState.isLoginCacheEnabled()) {
            val loginCacheList = LoginCacheStore.getLoginCacheList()
            if (null != loginCacheList && 0 == loginCacheList.size) {
                startActivity(Intent(this, LoginActivity2::class.java))
                return
            }
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            startActivity(Intent(this, LoginActivity2::class.java))
        }
    }

    /**
     * Suppresses the lint warning about concatenated strings passed to setText.
     */
    @SuppressLint("SetTextI18n")
    private fun showPositionDetails(result: HttpResult<PositionDetailsBean>) {
        // Dismissed before rendering, so even a result with null data closes the dialog.
        dismissProgressDialog()
        val positionDetailsBean = result.data
        // With null data nothing on screen changes, including lists from an earlier query.
        if(null != positionDetailsBean) {
            val userFundBean = positionDetailsBean.userFund
            if(null != userFundBean) {
                bindingView.tvBaseCurrency.text = getString(R.string.base_currency) + "：" + userFundBean.baseCurrency
                bindingView.tvYesterdayEquity.text = userFundBean.yesterdayEquity
                bindingView.tvOutInMoney.text = userFundBean.todayOutMoney + "/" +
                        userFundBean.todayInMoney
                bindingView.tvOffsetGainLoss.text = userFundBean.offsetGainLoss
                bindingView.tvBasePositionGainLoss.text = userFundBean.basePositionGainLoss
                bindingView.tvSystemFee.text = userFundBean.systemFee
                bindingView.tvDynamicEquity.text = userFundBean.dynamicEquity
                bindingView.tvSystemMargin.text = userFundBean.systemMargin
                bindingView.tvAvailableFund.text = userFundBean.availableFund
                bindingView.tvRiskDegree.text = userFundBean.riskDegree
                bindingView.tvLoginName.text = getString(R.string.login_name) + "：" + positionDetailsBean.userLoginName
                bindingView.tvCreateTime.text = getString(R.string.create_time) + "：" + positionDetailsBean.createTime
                // The fund layout and the no-fund placeholder are always toggled together, so
                // exactly one of them is visible after each successful result with data.
                bindingView.layoutNoFund.visibility = View.GONE
                bindingView.layoutFund.visibility = View.VISIBLE
            } else {
                bindingView.layoutNoFund.visibility = View.VISIBLE
                bindingView.layoutFund.visibility = View.GONE
            }

            val positionRecords = positionDetailsBean.positionRecordList
            // A null list leaves the previous date's rows and count on screen; a later query for
            // another date only replaces the lists it returns.
            if(null != positionRecords) {
                bindingView.tvPositionRecordCount.text = getString(R.string.record_count) + ":" + positionRecords.size
                positionRecordAdapter.setList(positionRecords)
            }

            val positionCollectBeans = positionDetailsBean.positionCollectList
            if(null != positionCollectBeans) {
                bindingView.tvPositionCollectCount.text = getString(R.string.record_count) + ":"  + positionCollectBeans.size
                positionCollectAdapter.setList(positionCollectBeans)
            }

            val dealRecordBeans = positionDetailsBean.dealRecordList
            if(null != dealRecordBeans) {
                bindingView.tvDealRecordCount.text = getString(R.string.record_count) + ":" + dealRecordBeans.size
                dealRecordAdapter.setList(dealRecordBeans)
            }

            val offsetDealRecordBeans = positionDetailsBean.offsetDealRecordList
            if(null != offsetDealRecordBeans) {
                bindingView.tvOffsetDealRecordCount.text = getString(R.string.record_count) + ":" + offsetDealRecordBeans.size
                offsetDealRecordAdapter.setList(offsetDealRecordBeans)
            }
        }
    }
}
