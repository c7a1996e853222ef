/*
 * Lists pending condition orders (state 0) from PositionCache and drives a pop-up form that places
 * a new one or edits or cancels an existing one. A new order clears the form; picking a contract
 * on another screen binds the form to it and subscribes live quotes with "7", later dropped with
 * "8". MarketWsEvent pushes keep lastPrice and the form's price text current, and Trade3003WsEvent
 * pushes re-filter the list. Submitting runs submitOrder, which logs the attempt, builds the
 * request map from the form text and reports errors, and on success refreshOrders reloads the list
 * and closes the pop-ups.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.adapter.OrderListAdapter
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.databinding.ActivityTradeOrder2Binding
import com.zdfutures.www.event.MarketWsEvent
import com.zdfutures.www.event.Trade3003WsEvent
import com.zdfutures.www.popwindow.ConditionPopWindow
import com.zdfutures.www.popwindow.DefaultPopWindow
import com.zdfutures.www.popwindow.KeyboardEditPopWindow
import com.zdfutures.www.popwindow.TabPopWindow
import com.zdfutures.www.utils.ToastUtils
import com.zdfutures.www.webSocket.SpotSocket
import dark.ui.trade.TradeOrderActivity2ConditionListener
import dark.ui.trade.TradeOrderActivity2ConfirmListener
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.PositionCache
import com.zdfutures.www.app.ProductIndexStore
import com.zdfutures.www.app.TradeLogStore
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.Trade3003Bean
import com.zdfutures.www.bean.TradeLogBean
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.TimeUtils
import http.ErrorMapper
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The condition-order list (side menu): pending orders (state 0) from PositionCache, a new order
 * through the condition form, and per row the edit/cancel pop-up.
 */
class TradeOrderActivity2 : BaseActivity<ActivityTradeOrder2Binding>() {
    /** Form box with the keypad: 0 lots, 1 trigger price, 2 order price, 3 take-profit, 4 stop-loss. */
    var tabIndex = 0
    /**
     * Keypad input for the lots box. newOrder empties this buffer and the next four, but not
     * summaryBuffer.
     */
    val amountBuffer = StringBuilder()
    val triggerPriceBuffer = StringBuilder()
    val orderPriceBuffer = StringBuilder()
    val stopProfitBuffer = StringBuilder()
    val stopLossBuffer = StringBuilder()
    val summaryBuffer = StringBuilder()
    /** 0 market, 1 order price = trigger price, 2 over-price, 4 typed order price. */
    var orderMode = 0
    /**
     * Contract the form is bound to. Empty means none is picked, and then onQuote drops every
     * quote. refreshOrders sets it back to empty after a successful submit.
     */
    var contractCode = ""
    var currentContractCode = ""
    var lastPrice = 0.0
    var editTriggerPrice = 0.0
    /** 0 new order, 1 editing [selectedOrder] (its orderId in [editOrderId]). */
    var editMode = 0
    var selectedOrder: Trade3003Bean? = null
    var editOrderId = ""
    /**
     * Holds the code sent with "7", so unsubscribeQuote can send "8" for that same code. Blank
     * means nothing is subscribed.
     */
    private var subscribedCode = ""

    val adapter: OrderListAdapter by lazy { OrderListAdapter(null) }

    /**
     * The pop-ups are lazy: each is built on first access and wired once with a listener that
     * holds this activity.
     */
    val conditionPopWindow: ConditionPopWindow by lazy {
        ConditionPopWindow(this).apply {
            setOnConditionListener(TradeOrderActivity2ConditionListener(this@TradeOrderActivity2, this))
        }
    }

    val keyboardPopWindow: KeyboardEditPopWindow by lazy {
        KeyboardEditPopWindow(this).apply {
            setKeyboardListener(OrderKeyboardListener(this@TradeOrderActivity2))
            setOnDismissListener(PopDismissListener(this@TradeOrderActivity2))
        }
    }

    val confirmPopWindow: DefaultPopWindow by lazy {
        DefaultPopWindow(this).apply {
            setOnConfirmListener(TradeOrderActivity2ConfirmListener(this, this@TradeOrderActivity2))
        }
    }

    val tabPopWindow: TabPopWindow by lazy {
        TabPopWindow(this).apply { setOnTabSelectedListener(ConditionOrderCallback(this@TradeOrderActivity2)) }
    }

    override fun getLayoutRes(): Int = R.layout.activity_trade_order2

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.recyclerView.layoutManager = LinearLayoutManager(this)
        bindingView.recyclerView.adapter = adapter
        // selectedOrder is set before the tab pop-up shows, so its callback finds the tapped row
        // already stored.
        adapter.setOnItemClickListener { _, _, position ->
            selectedOrder = adapter.getItem(position)
            tabPopWindow.showPopupWindow()
        }
        bindingView.btnNewOrder.setOnClickListener { newOrder() }
    }

    override fun initData() {
        refreshList()
    }

    override fun network(type: Int) {}

    private fun refreshList() {
        // Only rows with state 0 are shown; every other cached row is hidden. An empty cache gives
        // an empty list.
        adapter.setList(PositionCache.getList().filter { it.state == 0 })
    }

    /** Opens an empty form: a contract must be picked, the order-price mode is the login's. */
    private fun newOrder() {
        editMode = 0
        editOrderId = ""
        selectedOrder = null
        // Steps of the reset: clear the five buffers, take the order-price mode from the login,
        // reset the pop-up, blank the contract and price text, then show. If the login's mode is
        // 2, a later submit computes an over-price.
        for (b in listOf(amountBuffer, triggerPriceBuffer, orderPriceBuffer, stopProfitBuffer, stopLossBuffer)) b.setLength(0)
        orderMode = LoginState.getTradeMode()
        conditionPopWindow.reset()
        conditionPopWindow.getBinding().tvContractName.text = ""
        conditionPopWindow.getBinding().tvLastPrice.text = ""
        conditionPopWindow.showPopupWindow()
    }

    /** Places (orderId "") or modifies the order of the form. */
    fun submitConditionOrder(orderId: String) {
        // The progress dialog opens before the launch; on success refreshOrders closes it.
        showProgressDialog()
        lifecycleScope.launch {
            val result = submitOrder(this@TradeOrderActivity2, orderId)
            // Only errorCode 0 counts as success. Any other code goes to DismissProgressCoroutine,
            // after submitOrder has already shown or logged the error.
            if (result.errorCode == 0) refreshOrders(result) else DismissProgressCoroutine(this@TradeOrderActivity2)(this)
        }
    }

    /** Cancels the order; on success its row goes. */
    fun cancelOrder(orderId: String) {
        showProgressDialog()
        lifecycleScope.launch {
            val result = cancelOrderCoroutine(this@TradeOrderActivity2, this@TradeOrderActivity2, orderId)
            // On success the row is removed and the list is re-read from the cache; on failure
            // only dismissProgressJob runs.
            if (result.errorCode == 0) {
                removeOrderJob(this@TradeOrderActivity2, orderId)
                refreshList()
            } else {
                dismissProgressJob(this@TradeOrderActivity2)
            }
        }
    }

    /** Drops the quote subscription of the chosen contract ("8"). */
    fun unsubscribeQuote() {
        // "8" is sent only when a code was subscribed, but the field is cleared either way.
        if (subscribedCode.isNotBlank()) SpotSocket.getInstance().wsLoadContactQuote("8", subscribedCode)
        subscribedCode = ""
    }

    private fun subscribeQuote(code: String) {
        // Unsubscribing first means switching from contract A to B never leaves A subscribed.
        unsubscribeQuote()
        currentContractCode = code
        subscribedCode = code
        SpotSocket.getInstance().wsLoadContactQuote("7", code)
    }

    /** The contract picker (ContractSelectActivity type 2) answers 333 with a Serializable "bean". */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The as? cast yields null for a missing extra or a non-ExchangeBean value.
        val bean = data?.getSerializableExtra("bean") as? ExchangeBean
        // The answer must carry result code 333, not RESULT_OK; otherwise the form stays as it
        // was.
        if (resultCode != 333 || bean == null) return
        contractCode = bean.contractCode ?: ""
        conditionPopWindow.getBinding().tvContractName.text = bean.contractName
        // A cached quote is shown at once. With none cached, lastPrice keeps its old value and the
        // price text stays blank until the first live quote.
        MarketDataCache.getMarketData(contractCode)?.data?.let {
            lastPrice = it.lp
            conditionPopWindow.getBinding().tvLastPrice.text = ToastUtils.formatDecimal(it.lp, it.py)
        }
        subscribeQuote(contractCode)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrade3003(event: Trade3003WsEvent?) {
        // The event's content is ignored; the list is rebuilt from PositionCache on every push.
        refreshList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuote(event: MarketWsEvent?) {
        val data = event?.webSocketBean?.data ?: return
        // Drops quotes for other contracts, and all quotes while no contract is picked.
        if (contractCode.isEmpty() || data.cd != contractCode) return
        // Caches the latest quote, so picking this contract again shows a price at once.
        MarketDataCache.putMarketData(contractCode, event.webSocketBean)
        lastPrice = data.lp
        conditionPopWindow.getBinding().tvLastPrice.text = ToastUtils.formatDecimal(data.lp, data.py)
    }

    override fun onDestroy() {
        // The subscription is dropped before the base class tears down.
        unsubscribeQuote()
        super.onDestroy()
    }
}

private suspend fun TradeOrderActivity2.submitOrder(
    context: Context,
    orderId: String
): HttpResult<Trade3003Bean> {

    // The try yields either the API result or an error mapped to an HttpResult, so no exception
    // leaves this block.
    val result: HttpResult<Trade3003Bean> =
        try {
            val paramMap: MutableMap<String, Any> = hashMapOf()
            // The log entry is built and stored before the request is sent, so an entry exists
            // even when the request then fails.
            val logBean = TradeLogBean.LogBean(6).apply {
                productType = "ML_COMMODITY_TYPE_FUTURES"
                account = LoginCacheStore.currentAccountKey()
                // The logged tradePrice is the trigger text in modes 0 and 1, and the trigger plus
                // or minus ticks in mode 2. Any other mode leaves it unset.
                when (orderMode) {
                    0 -> tradePrice = conditionPopWindow.getBinding().triggerPriceInput.text.toString() // 市价
                    1 -> tradePrice = conditionPopWindow.getBinding().triggerPriceInput.text.toString() // 限价
                    2 -> {
                        // 超价
                        val exchangeBean = ExchangeCache.getExchangeBean(this@submitOrder.contractCode + "0")
                        val productCode = exchangeBean?.productCode ?: ""
                        val productIndexBean = ProductIndexStore.getProductIndex(productCode)
                        if (conditionPopWindow.direction == 1) {
                            val bean = ExchangeCache.getExchangeBean(this@submitOrder.contractCode + "0")
                            bean?.let {
                                tradePrice = (BigDecimal(conditionPopWindow.getBinding().triggerPriceInput.text.toString()).add(
                                    BigDecimal(it.tickSize)
                                        .multiply(BigDecimal.valueOf(productIndexBean.overPrice.toLong()))
                                ))
                                    .toDouble().toString()
                            }
                        } else {
                            val bean = ExchangeCache.getExchangeBean(this@submitOrder.contractCode + "0")
                            bean?.let {
                                tradePrice = (BigDecimal(conditionPopWindow.getBinding().triggerPriceInput.text.toString()).subtract(
                                    BigDecimal(it.tickSize)
                                        .multiply(BigDecimal.valueOf(productIndexBean.overPrice.toLong()))
                                ))
                                    .toDouble().toString()
                            }
                        }
                    }
                }
                // The logged text fields come from string resources chosen by direction == 1 and
                // by validityType == 0. The numbers are copied from the form inputs as typed.
                priceType = getString(R.string.x6)
                triggerPrice = conditionPopWindow.getBinding().triggerPriceInput.text.toString()
                direction = getString(if (conditionPopWindow.direction == 1) R.string.Z3 else R.string.I3)
                contractCode = this@submitOrder.contractCode
                volume = conditionPopWindow.getBinding().volumeInput.text.toString()
                conditionType = getString(if (conditionPopWindow.validityType == 0) R.string.d1 else R.string.K9)
                stopProfit = conditionPopWindow.getBinding().stopProfitInput.text.toString()
                stopLoss = conditionPopWindow.getBinding().stopLossInput.text.toString()
                time = TimeUtils.getCurrentTime()
                // A non-blank orderId marks a modify, and the map gets orderId; otherwise it gets
                // contractId. The same test later picks modifyOrder or placeOrder.
                if (orderId.isNotBlank()) {
                    content = (getString(R.string.Q8) + ":")
                    paramMap["orderId"] = orderId
                } else {
                    content = (getString(R.string.D7)) + ":"
                    paramMap["contractId"] = this@submitOrder.contractCode
                }
            }
            val tradeLogBean = TradeLogBean(TimeUtils.getCurrentDate(), logBean)
            // Stored under the same account key written into the log bean.
            TradeLogStore.addLog(LoginCacheStore.currentAccountKey(), tradeLogBean)

            // Fixed values, sent whatever the form holds. Only the loss and profit trigger prices
            // come from the inputs.
            paramMap["dealControlCondition"] = 2 // 触发条件
            paramMap["dealLossPoint"] = 0 // 平仓亏损点数
            paramMap["dealLossTriggerPrice"] = conditionPopWindow.getBinding().stopLossInput.text.toString() // 平仓亏损触发价格

            paramMap["dealOrderType"] = "M"
            paramMap["dealOrderVolume"] = conditionPopWindow.getBinding().volumeInput.text.toString()
            paramMap["dealProfitPoint"] = 0 // 平仓盈利点数
            paramMap["dealProfitTriggerPrice"] = conditionPopWindow.getBinding().stopProfitInput.text.toString() // 平仓盈利触发价格
            // validityType 0 maps to 0 and any other value maps to 2; timeConditionType below uses
            // the same mapping.
            paramMap["dealTimeConditionType"] = if (conditionPopWindow.validityType == 0) 0 else 2 // 有效时间条件类型
            paramMap["dealTriggerConditionType"] = conditionPopWindow.triggerConditionType // 触发条件


            paramMap["direction"] = if (conditionPopWindow.direction == 1) "B" else "S"
            // orderPrice by mode: 0 gives Int 0, 1 gives the trigger text, 2 gives a Double from
            // ticks, and any other mode gives the order-price input text.
            when (orderMode) {
                0 -> paramMap["orderPrice"] = 0
                1 -> paramMap["orderPrice"] = conditionPopWindow.getBinding().triggerPriceInput.text.toString() // 限价
                2 -> {
                    // 超价
                    // 买入: 价格 + tickSize * overPrice; 卖出: 价格 - tickSize * overPrice

                    val exchangeBean = ExchangeCache.getExchangeBean(contractCode + "0")
                    val productCode = exchangeBean?.productCode ?: ""
                    val productIndexBean = ProductIndexStore.getProductIndex(productCode)
                    if (conditionPopWindow.direction == 1) {
                        // 委托买入
                        val bean = ExchangeCache.getExchangeBean(contractCode + "0")
                        bean?.let {
                            // Example: trigger "100.5", tickSize 0.5 and overPrice 2 give 100.5 +
                            // 0.5 × 2 = 101.5 for a buy; the sell branch gives 99.5. With no bean,
                            // orderPrice is left out of the map. Empty or non-numeric trigger text
                            // makes BigDecimal throw NumberFormatException, which the catch turns
                            // into a mapped result.
                            paramMap["orderPrice"] = (BigDecimal(conditionPopWindow.getBinding().triggerPriceInput.text.toString()).add(
                                BigDecimal(it.tickSize)
                                    .multiply(BigDecimal.valueOf(productIndexBean.overPrice.toLong()))
                            ))
                                .toDouble()

                        }
                    } else {
                        // 委托卖出
                        val bean = ExchangeCache.getExchangeBean(contractCode + "0")
                        bean?.let {

                            paramMap["orderPrice"] = (BigDecimal(conditionPopWindow.getBinding().triggerPriceInput.text.toString()).subtract(
                                BigDecimal(it.tickSize)
                                    .multiply(BigDecimal.valueOf(productIndexBean.overPrice.toLong()))
                            ))
                                .toDouble()
                        }
                    }
                }
                else -> paramMap["orderPrice"] = conditionPopWindow.getBinding().orderPriceInput.text.toString()
            }

            // Market type "M" only in mode 0; every other mode sends "L".
            paramMap["orderType"] = if (orderMode == 0) "M" else "L"
            paramMap["timeConditionType"] = if (conditionPopWindow.validityType == 0) 0 else 2

            paramMap["triggerCondition"] = conditionPopWindow.triggerCondition // 触发条件
            paramMap["triggerConditionType"] = "N" // 触发条件类型
            paramMap["triggerPrice"] = conditionPopWindow.getBinding().triggerPriceInput.text.toString() // 触发条件价格

            paramMap["volume"] = conditionPopWindow.getBinding().volumeInput.text.toString() // 交易数量

            // Both endpoints get the same map; only the orderId/contractId key differs.
            if (orderId.isNotBlank()) {
                ApiClient.getApiService(this).modifyOrder(paramMap)
            } else {
                ApiClient.getApiService(this).placeOrder(paramMap)
            }

        } catch (e: Throwable) {
            // Any throwable, including the number parse failures above, becomes an HttpResult
            // through ErrorMapper and is logged under "ApiCaller".
            val mapped = ErrorMapper.fromThrowable(context, e)
            LogUtils.error("ApiCaller", e.message)
            mapped
        }
    // Each UI reaction is switched to the main thread. 504, 4001 and 4002 are only logged, with
    // nothing shown to the user.
    if (result.errorCode != 0) {
        when (result.errorCode) {
            -1 -> {
                withContext(Dispatchers.Main) {
                    navigateToLogin(context)
                }
            }
            400 -> {
                withContext(Dispatchers.Main) {
                    showParamError()
                }
            }
            500 -> {
                withContext(Dispatchers.Main) {
                    showServerError()
                }
            }
            504 -> {
                LogUtils.logWarning("断网中，没有网络缓存")
            }
            4000 -> {
                // networkStatus defaults to 1 when unset, so the message is shown unless another
                // value was stored.
                val networkStatus = Hawk.get("networkStatus", 1)
                if (networkStatus == 1) {
                    withContext(Dispatchers.Main) {
                        showResultMessage(result)
                    }
                }
            }
            4001 -> {
                LogUtils.logWarning("网络连接超时或者网络连接不可达")
            }
            4002 -> {
                LogUtils.info("IO异常")
            }
            else -> {
                // Other codes show the server's message, but only when it is not null.
                if (result.errorCode != 0) {
                    result.message?.let {
                        withContext(Dispatchers.Main) {
                            showMessage(it)
                        }
                    }
                }
            }
        }
    }
    // Returned in every case; callers treat only errorCode 0 as success.
    return result
}

/**
 * In the shown code this is called only after errorCode 0. It closes the progress dialog and every
 * form pop-up.
 */
private fun TradeOrderActivity2.refreshOrders(result: HttpResult<Trade3003Bean>) {
    dismissProgressDialog()
    // The list is re-read only when the response carries data; otherwise the old rows stay.
    if (result.data != null) {
        val list = PositionCache.getList().filter { it.state == 0 }
        adapter.setList(list)
    }
    if (keyboardPopWindow.isShowing()) {
        keyboardPopWindow.dismiss()
    }
    // Clearing contractCode makes onQuote ignore further quotes, though the socket subscription
    // stays until unsubscribeQuote runs.
    contractCode = ""
    confirmPopWindow.dismiss()
    conditionPopWindow.dismiss()
}
