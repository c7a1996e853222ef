/*
 * Shows the pending orders (cache entries with state 1) and lets the user act on one, or open a
 * condition-order popup for a chosen contract. The activity holds the state shared with the popup
 * listener objects: contract code, trade mode, selected order, edit mode and the text buffers.
 * Each listener is given this activity when it is built. While the screen is resumed, the activity
 * subscribes to socket quotes for the current contract and unsubscribes on pause. Incoming quotes
 * are cached and throttled into the popup's last-price label. Submit and cancel requests run on
 * the IO dispatcher, then switch to the main thread to update the list or dismiss the progress
 * dialog.
 */
package dark.trade.order

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.zdfutures.www.R
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.PositionCache
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.adapter.OrderListAdapter
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.Trade3003Bean
import com.zdfutures.www.databinding.TradeBinding
import com.zdfutures.www.event.MarketWsEvent
import com.zdfutures.www.event.Trade3003WsEvent
import com.zdfutures.www.popwindow.ConditionPopWindow
import com.zdfutures.www.popwindow.DefaultPopWindow
import com.zdfutures.www.popwindow.KeyboardEditPopWindow
import com.zdfutures.www.popwindow.TabPopWindow
import com.zdfutures.www.utils.WeakHandler
import com.zdfutures.www.utils.ToastUtils
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.webSocket.SpotSocket

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The internal fields below are read and written by the listener classes, which receive this
 * activity, and the public getters and setters expose the same fields.
 */
class TradeOrderActivity :
    BaseActivity<TradeBinding>(), View.OnClickListener{

    override fun getLayoutRes(): Int = R.layout.r

    /**
     * An empty code means no contract is chosen, and subscribeContract and actionQuote then do
     * nothing. onActivityResult replaces it when the user picks a contract.
     */
    internal var contractCode=""

    fun setContractCode(contractCode:String){
        this.contractCode=contractCode
    }

    fun getContractCode():String{
        return this.contractCode
    }

    /**
     * Stays 1 until onClick copies the value from LoginState just before the condition popup
     * opens.
     */
    internal var tradeMode=1

    fun getTradeMode():Int{
        return this.tradeMode
    }

    fun setTradeMode(tradeMode:Int){
        this.tradeMode=tradeMode
    }

    /**
     * Set to the tapped list item before the tab popup is shown, so the tab listener can read
     * which order was chosen.
     */
    internal var orderBean: Trade3003Bean? = null

    fun getOrderBean():Trade3003Bean?{
        return this.orderBean
    }

    fun setOrderBean(orderBean: Trade3003Bean?){
        this.orderBean=orderBean
    }

    override fun onResume() {
        super.onResume()
        // Paired with unsubscribeContract in onPause, so quote traffic for the contract flows only
        // while this screen is in front.
        subscribeContract()
    }

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.recyclerView.adapter=adapter
        findViewById<View>(R.id.d)?.setOnClickListener(this)
        adapter.setOnItemClickListener { _, _, position ->
            orderBean = adapter.getItem(position)
            tabPopWindow.showPopupWindow()
        }
    }

    override fun initData() {
        // Only entries with state 1 are listed. actionTrade3003 applies the same filter when it
        // rebuilds the list.
        adapter.setList(PositionCache.getList().filter { it.state==1 })
    }

    override fun onPause() {
        super.onPause()
        unsubscribeContract()
    }

    override fun network(action: Int) {

    }


    /**
     * Popups are built on first use. The confirm listener gets both the popup and the activity.
     */
    internal val defaultPopWindow: DefaultPopWindow by lazy {
        DefaultPopWindow(this).apply {
            setButtonTexts(
                this@TradeOrderActivity.getString(R.string.C),
                ToastUtils.getResString(this@TradeOrderActivity, R.string.v0)
            )
            setOnConfirmListener(ConfirmPopListener(this, this@TradeOrderActivity))
        }
    }

    internal var editOrderId:String=""

    internal val tabPopWindow: TabPopWindow by lazy {
        TabPopWindow(this).apply {
            setOnTabSelectedListener(TradeOrderPopupListener(this@TradeOrderActivity))
        }
    }

    internal var tabIndex=0

    private var lastIndex=-1

    internal val conditionPopWindow: ConditionPopWindow by lazy {
        ConditionPopWindow(this).apply {
            setOnConditionListener(ConditionPopListener(this@TradeOrderActivity, this))
        }
    }

    internal val adapter: OrderListAdapter by lazy {
        OrderListAdapter(null)
    }

    /**
     * onClick resets this to 0 each time it opens the condition popup.
     */
    internal var editMode=0

    /**
     * Each getter returns this same mutable instance, so callers edit the buffer in place rather
     * than a copy. The same holds for the five buffers below.
     */
    internal val summaryBuffer:StringBuilder=StringBuilder("")

    fun getSummaryBuffer():StringBuilder{
        return this.summaryBuffer
    }

    internal val volumeBuffer:StringBuilder=StringBuilder("")

    fun getVolumeBuffer():StringBuilder{
        return this.volumeBuffer
    }

    internal val triggerPriceBuffer:StringBuilder=StringBuilder("")

    fun getTriggerPriceBuffer():StringBuilder{
       return this.triggerPriceBuffer
    }

    internal val orderPriceBuffer:StringBuilder=StringBuilder("")

    fun getOrderPriceBuffer():StringBuilder{
        return this.orderPriceBuffer
    }

    internal val stopProfitBuffer:StringBuilder=StringBuilder("")

    fun getStopProfitBuffer():StringBuilder{
        return this.stopProfitBuffer
    }

    internal val stopLossBuffer:StringBuilder=StringBuilder("")

    fun getStopLossBuffer():StringBuilder{
        return this.stopLossBuffer
    }

    /**
     * Both the dismiss listener and the keypad listener are handed this activity.
     */
    internal val keyboardPopWindow: KeyboardEditPopWindow by lazy {
        KeyboardEditPopWindow(this).apply {
            setOnDismissListener(TradeOrderDismissListener(this@TradeOrderActivity))
            setKeyboardListener(KeypadInputListener(this@TradeOrderActivity))
        }
    }

    /**
     * Shows the progress dialog first. An errorCode of 0 hands the result to PendingOrdersRefresh
     * on the main thread, and any other code only dismisses the dialog. lifecycleScope cancels the
     * work if the activity is destroyed.
     */
    internal fun submitConditionOrder(orderId:String){
        showProgressDialog()
        lifecycleScope.launch(Dispatchers.Default) {
            val result = withContext(Dispatchers.IO) {
                submitOrderRequest(this@TradeOrderActivity, orderId, this@TradeOrderActivity)
            }
            if (result.errorCode==0){
                withContext(Dispatchers.Main) {
                    PendingOrdersRefresh(this@TradeOrderActivity, result).refresh()
                }
            }else{
                withContext(Dispatchers.Main) {
                    DismissProgressTask(this@TradeOrderActivity).run()
                }
            }
        }
    }

    /**
     * A blank id returns before the progress dialog opens, so no dialog is left showing. On
     * success the order is removed locally with no reload.
     */
    internal fun cancelOrder(orderId: String){
        if (orderId.isBlank()){
            return
        }
        showProgressDialog()
        lifecycleScope.launch(Dispatchers.Default) {
            val result = withContext(Dispatchers.IO) {
                cancelOrderRequest(this@TradeOrderActivity, orderId, this@TradeOrderActivity)
            }
            if (result.errorCode==0){
                withContext(Dispatchers.Main) {
                    removeCancelledOrder(this@TradeOrderActivity, orderId)
                }
            }else{
                withContext(Dispatchers.Main) {
                    dismissProgress(this@TradeOrderActivity)
                }
            }
        }
    }


    /**
     * Time of the last immediate post of quoteRunnable. Starting at 0 lets the first matching
     * quote post at once.
     */
    private var lastPostTime: Long = 0

    private val quoteRunnable by lazy {
        Runnable {
            refreshQuote()
        }
    }

    private fun refreshQuote(){
        // The quote is read from the cache rather than passed in, so a delayed run still shows the
        // newest quote stored by actionQuote.
        val bean = MarketDataCache.getMarketData(contractCode)
        // With no cached entry, both lastPrice and the label keep their previous values.
        bean?.data?.let {
            lastPrice = it.lp
            conditionPopWindow.getBinding().tvLastPrice.text = ToastUtils.formatDecimal(it.lp, it.py)
        }
    }

    /**
     * Tracks the number shown in the popup label, written both by refreshQuote and
     * onActivityResult.
     */
    internal var lastPrice = 0.0

    // Message 2 retries the quote subscription
    private var handler: WeakHandler? = WeakHandler(Looper.myLooper() ?: Looper.getMainLooper()) {
        when (it.what) {
            2 -> subscribeContract()
        }
        return@WeakHandler false
    }

    private var subscribed = false

    private var subscribedCode=""

    /**
     * The code is copied into subscribedCode so that unsubscribeContract sends "8" for the code
     * actually subscribed, even if contractCode changes in between. When the socket is down,
     * message 2 calls this again after 5000 ms, repeating until it connects or onPause removes the
     * message.
     */
    private fun subscribeContract(){
        if (contractCode.isEmpty()){
            return
        }
        subscribedCode=contractCode
        if (subscribedCode.isBlank()){
            return
        }
        if (SpotSocket.getInstance().webSocket.get()) {
            LogUtils.debug("----webSocket：已连接")
            if (subscribedCode.isNotBlank()) {
                SpotSocket.getInstance().wsLoadContactQuote("7", subscribedCode)
                subscribed = true
            }
        } else {
            LogUtils.debug("----webSocket:未连接，延迟订阅")
            handler?.sendEmptyMessageDelayed(2, 5_000)
        }
    }

    private fun unsubscribeContract(){
        // The pending retry is removed first, so a paused screen cannot resubscribe 5 s later,
        // even when nothing was subscribed yet.
        handler?.removeMessages(2)
        if (subscribedCode.isBlank()){
            return
        }
        SpotSocket.getInstance().wsLoadContactQuote("8", subscribedCode)
        // Clearing the code makes a second call return early without sending another "8".
        subscribedCode=""
        subscribed = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result codes 222 and 333 are handled the same way, and any other code is ignored.
        if (resultCode==222 || resultCode==333){
            if (data==null){
                return
            }
            // The picker puts "bean" as Serializable. API 33 and later use the typed
            // getSerializableExtra; older versions only have the untyped form.
            val bean=if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
                data.getSerializableExtra("bean", ExchangeBean::class.java)
            }else{
                @Suppress("DEPRECATION") data.getSerializableExtra("bean") as? ExchangeBean
            }
            if (bean==null){
                return
            }
            // A null contract code becomes "", which makes subscribeContract and actionQuote skip
            // all work. onResume runs after this result and subscribes the new code.
            contractCode=bean.contractCode?:""
            conditionPopWindow.getBinding().tvContractName.text=bean.contractShortCode
            // The cached quote is shown at once. With no cache entry, the old price stays until
            // the next matching quote arrives.
            val dataBean = MarketDataCache.getMarketData(contractCode)
            dataBean?.data?.let {
                lastPrice = it.lp
                conditionPopWindow.getBinding().tvLastPrice.text=ToastUtils.formatDecimal(it.lp,it.py)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.d -> {
                // Mode, popup fields and trade mode are reset before showing, so the popup never
                // opens with values from a previous edit.
                editMode = 0
                conditionPopWindow.reset()
                tradeMode = LoginState.getTradeMode()
                conditionPopWindow.showPopupWindow()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun actionTrade3003(event: Trade3003WsEvent?) {
        // The event content is not read. Any 3003 event rebuilds the whole list from
        // PositionCache.
        adapter.setList(PositionCache.getList().filter { it.state==1 })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun actionQuote(event: MarketWsEvent?) {
        if (contractCode.isNotEmpty() && event != null) {
            val webSocketBean = event.webSocketBean
            if (webSocketBean != null) {
                // Quotes for every contract with a non-blank code are cached, not only the current
                // one. Only the label update below is limited to contractCode.
                webSocketBean.data?.cd?.let {
                    if (it.isNotBlank()) {
                        MarketDataCache.putMarketData(it, webSocketBean)
                    }
                }
                if (conditionPopWindow.isShowing()) {
                    if (webSocketBean.data?.cd == contractCode) {
                        // Refresh the price at most once every 200 ms
                        if (System.currentTimeMillis() - lastPostTime > 200) {
                            lastPostTime = System.currentTimeMillis()
                            conditionPopWindow.getBinding().tvLastPrice.post(quoteRunnable)
                        } else {
                            conditionPopWindow.getBinding().tvLastPrice.removeCallbacks(quoteRunnable)
                            conditionPopWindow.getBinding().tvLastPrice.postDelayed(quoteRunnable, 200)
                        }
                    }
                }
            }
        }
    }
}
