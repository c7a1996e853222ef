package dark.trade.order

import android.content.Intent
import android.os.Bundle
import android.view.View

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
import com.zdfutures.www.databinding.SettlementBinding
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
 * JvmOverloads generates the no-argument constructor that Android needs to instantiate the
 * activity, so the layout default must stay in place.
 */
class SettlementActivity @JvmOverloads constructor(
    private val layoutRes: Int = R.layout.s
) : BaseActivity<SettlementBinding>() {

    /**
     * The adapters are lazy and start with no data, so each is created when initView attaches it
     * to its RecyclerView.
     */
    private val positionRecordAdapter by lazy { createPositionRecordAdapter() }
    private val positionCollectAdapter by lazy { createPositionCollectAdapter() }
    private val dealRecordAdapter by lazy { createDealRecordAdapter() }
    private val offsetDealRecordAdapter by lazy { createOffsetDealRecordAdapter() }

    /**
     * Filled by initData before the request is sent, so the request never goes out with this empty
     * value.
     */
    private var settleDate: String = ""

    override fun getLayoutRes(): Int = layoutRes

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.positionRecordRecycler.adapter = positionRecordAdapter
        bindingView.positionCollectRecycler.adapter = positionCollectAdapter
        bindingView.dealRecordRecycler.adapter = dealRecordAdapter
        bindingView.offsetDealRecordRecycler.adapter = offsetDealRecordAdapter
        bindingView.confirmButton.setOnClickListener(::onConfirmClick)
        bindingView.cancelButton.setOnClickListener(::onCancelClick)
    }

    override fun initData() {
        val calendar = getPreviousWeekday()
        // The request sends this yyyy-MM-dd text as settleDate.
        settleDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        fetchPositionDetails()
    }

    override fun network(key: Int) {
    }

    /**
     * Flags the login cache for refresh before closing, which Cancel does not do.
     */
    private fun onConfirmClick(view: View) {
        LoginCacheStore.setRefreshRequired(true)
        finish()
    }

    private fun onCancelClick(view: View) {
        finish()
    }

    /**
     * Starts at yesterday and steps back over weekends only. From a Monday or a Sunday this lands
     * on the previous Friday, and from a Saturday also on Friday. Holidays are not skipped.
     */
    private fun getPreviousWeekday(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -1)

        while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
            calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
        ) {
            calendar.add(Calendar.DAY_OF_YEAR, -1)
        }
        return calendar
    }

    private fun createPositionRecordAdapter(): PositionRecordAdapter {
        return PositionRecordAdapter(null)
    }

    private fun createPositionCollectAdapter(): PositionCollectAdapter {
        return PositionCollectAdapter(null)
    }

    private fun createOffsetDealRecordAdapter(): OffsetDealRecordAdapter {
        return OffsetDealRecordAdapter(null)
    }

    private fun createDealRecordAdapter(): DealRecordAdapter {
        return DealRecordAdapter(null)
    }

    private fun fetchPositionDetails() {
        showProgressDialog()
        lifecycleScope.launch(Dispatchers.Default) {
            val response0 = withContext(Dispatchers.IO) {
                // A thrown error is mapped into a response, so the error-code dispatch below runs
                // for network failures too.
                val response = try {
                    val params = JSONObject()
                    params["settleDate"] = settleDate
                    ApiClient.getService(this@SettlementActivity).getPositionDetails(params)
                } catch (throwable: Throwable) {
                    val result = ErrorMapper.mapThrowable(this@SettlementActivity, throwable)
                    LogUtils.logError("ApiCaller", throwable.message)
                    result
                }
                // Error code 0 means success. Every other code gets handled here, and below it
                // only dismisses the dialog.
                when (response.getErrorCode()) {
                    -1 -> {
                        // Pick the login screen based on the saved login state
                        withContext(Dispatchers.Main) {
                            // A null cache list counts as not empty here, so a remembered login
                            // with no list still opens LoginActivity.
                            if (LoginState.isRememberLogin && LoginCacheStore.getLoginCacheList()?.isEmpty() != true) {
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

                    // 4002, 4001 and 504 are only logged, so no message reaches the user.
                    4002 -> {
                        LogUtils.logWarn("IO异常")
                    }

                    4000 -> {
                        // The toast shows only when the stored networkStatus is 1, and an unset
                        // value also counts as 1.
                        if (Hawk.get("networkStatus", 1) == 1) withContext(Dispatchers.Main){
                            ToastUtils.showToast(response.getMessage())
                        }
                    }

                    4001 -> {
                        LogUtils.logInfo("网络连接超时或者网络连接不可达")
                    }

                    504 -> {
                        LogUtils.logInfo("断网中，没有网络缓存")
                    }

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
                response
            }
            // Both branches dismiss the progress dialog on the main thread, because it was shown
            // before the request started.
            if (response0.getErrorCode() == 0) {
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                    response0.getData()?.let { data ->
                        val userFundInfo = data.getUserFund()
                        // With no fund info the whole fund block is hidden, and the login name and
                        // create time stay unset.
                        if (userFundInfo != null) {
                            bindingView.baseCurrencyText.text = getString(R.string.x) + "：" + userFundInfo.baseCurrency
                            bindingView.yesterdayEquityText.text = userFundInfo.yesterdayEquity
                            // Shows the outflow first and then the inflow, split by a slash.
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
                        // A null list leaves both the count and the adapter untouched, while an
                        // empty list shows a count of 0.
                        if (positionRecords != null) {
                            bindingView.positionRecordCountText.text =
                                getString(R.string.a2) + ":" + positionRecords.size
                            positionRecordAdapter.setItems(positionRecords)
                        }
                        val positionCollectList = data.getPositionCollectList()
                        if (positionCollectList != null) {
                            bindingView.positionCollectCountText.text =
                                getString(R.string.a2) + ":" + positionCollectList.size
                            positionCollectAdapter.setItems(positionCollectList)
                        }
                        val dealRecords = data.getDealRecordList()
                        if (dealRecords != null) {
                            bindingView.dealRecordCountText.text =
                                getString(R.string.a2) + ":" + dealRecords.size
                            dealRecordAdapter.setItems(dealRecords)
                        }
                        val offsetDeals = data.getOffsetDealRecordList()
                        if (offsetDeals != null) {
                            bindingView.offsetDealRecordCountText.text =
                                getString(R.string.a2) + ":" + offsetDeals.size
                            offsetDealRecordAdapter.setItems(offsetDeals)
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
}
