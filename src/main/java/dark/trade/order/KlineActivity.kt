/*
 * Activity for one contract's live quote and quick orders. initView reads the Parcelable contract,
 * builds the keypad, stop-order and confirm pop-ups with listener classes that receive this
 * activity, and wires the buttons. initData paints the cached quote, the price type and the
 * position. While the screen is resumed, the contract is subscribed on the quote socket, and each
 * MarketWsEvent for it is cached and shown. placeOrder sends either the main order, dismissing the
 * confirm pop-up, or, with openOffset 1, the stop order, dismissing the stop-order pop-up.
 * pendingState, openOffset, priceType, tabIndex and the keypad buffers are shared state that the
 * companion accessors expose to those listener classes.
 */
package dark.trade.order

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.app.SpHelper4
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.KlinePeriodBean
import com.zdfutures.www.bean.QuoteBean
import com.zdfutures.www.databinding.ActivityKlineBinding
import com.zdfutures.www.event.MarketWsEvent
import com.zdfutures.www.event.OptionalSuccessEvent
import com.zdfutures.www.event.QutoeWsOpenEvent
import com.zdfutures.www.event.Trade3002WsEvent
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.popwindow.DefaultPopWindow
import com.zdfutures.www.popwindow.KeyboardEditPopWindow
import com.zdfutures.www.popwindow.KeyboardPopWindow
import com.zdfutures.www.popwindow.LossUpPopWindow
import com.zdfutures.www.popwindow.PopWindowHelper
import com.zdfutures.www.utils.ToastUtils
import com.zdfutures.www.webSocket.SpotSocket
import http.ErrorMapper
import http.HttpErrorHandler
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The contract screen: name and live quote (last, ask 1, bid 1), period tabs, and the quick order
 * (lots and price boxes on a keypad, buy / sell / close, stop-loss and take-profit by points). Extras:
 * Parcelable "bean" (the contract), "index", "type". No chart is drawn.
 */
class KlineActivity : BaseActivity<ActivityKlineBinding>() {
    /** Keypad buffers: main price, main lots, pop-up lots, pop-up price, take-profit and stop-loss points. */
    val bufferMainPrice = StringBuilder()
    /**
     * The main lots start at one lot, which is shown in shoushu at start; opening the lots keypad
     * empties the buffer.
     */
    val bufferMainLots = StringBuilder("1")
    val bufferLots = StringBuilder()
    val bufferPopupPrice = StringBuilder()
    val bufferTakeProfit = StringBuilder()
    val bufferStopLoss = StringBuilder()

    var period: KlinePeriodBean? = null
    val peekAdapter = PeekAdapter()

    /**
     * Stays null if the "bean" extra is missing, and most actions then return early.
     */
    private var exchangeBean: ExchangeBean? = null

    /** Keypad field: 0 main lots, 1 main price, 2 pop-up lots, 3 pop-up price, 4 take-profit, 5 stop-loss points. */
    private var selectedIndex = 0

    /** Price type: 0, 2, 6 market; 1 last; 3 counter; 4 ask 1; 5 bid 1; 7 typed. */
    private var priceType = 3
    /**
     * Other classes write these through setters. openOffset 1 marks the next placeOrder as a stop
     * order; confirmOrder and every placeOrder reset it to 0.
     */
    private var stopOrderPage = 0
    private var openOffset = 0
    private var tabIndex = 0
    private var marginTotal = 0.0

    /** The order the confirm dialog stands for: 1 buy, 2 sell, 3 close. */
    internal var pendingState = 0
    /**
     * Kline periods whose period is positive. The first two get their own tabs, and the rest go to
     * the "more" pop-up.
     */
    private var periods: List<KlinePeriodBean> = emptyList()

    private lateinit var keyboardPopWindow: KeyboardEditPopWindow
    private lateinit var lossUpPopWindow: LossUpPopWindow
    internal lateinit var confirmPopWindow: DefaultPopWindow

    override fun getLayoutRes(): Int = R.layout.activity_kline

    @Suppress("DEPRECATION")
    override fun initView(savedInstanceState: Bundle?) {
        // Suppressed because getParcelable with only a key is deprecated on newer Android
        // versions.
        exchangeBean = intentExtras.getParcelable("bean")
        bindingView.contractName.text = exchangeBean?.contractName
        bindingView.shoushu.text = bufferMainLots
        keyboardPopWindow = KeyboardEditPopWindow(this)
        keyboardPopWindow.setKeyboardListener(KlineKeyboardListener(this))
        keyboardPopWindow.setOnDismissListener(TradeDismissListener(this))
        lossUpPopWindow = LossUpPopWindow(this)
        lossUpPopWindow.setOnActionListener(LossUpCallback(this, lossUpPopWindow))
        confirmPopWindow = DefaultPopWindow(this)
        confirmPopWindow.setOnConfirmListener(TradeConfirmListener(confirmPopWindow, this))

        bindingView.backButton.setOnClickListener { finish() }
        // M3 edits the main lots with keyboard type 1. E3 edits the main price with type 3 and a
        // hint built from the contract's tickSize.
        bindingView.M3.setOnClickListener { openKeyboard(0, bindingView.M3, 1, getString(R.string.K6)) }
        bindingView.E3.setOnClickListener { openKeyboard(1, bindingView.E3, 3, getString(R.string.J6, exchangeBean?.tickSize)) }
        bindingView.buyPriceText.setOnClickListener { confirmOrder(1) }
        bindingView.sellPriceText.setOnClickListener { confirmOrder(2) }
        bindingView.closePriceText.setOnClickListener { confirmOrder(3) }
        bindingView.stopOrderButton.text = getString(R.string.order_mode_stop) + " " + getString(R.string.direction_buy)
        bindingView.stopSellButton.text = getString(R.string.order_mode_stop) + " " + getString(R.string.direction_sell)
        bindingView.stopOrderButton.setOnClickListener { openStopOrder(0) }
        bindingView.stopSellButton.setOnClickListener { openStopOrder(1) }
        bindingView.sideButton.setOnClickListener {
            // A new KeyboardPopWindow is created on each tap, and its SwitchCallback receives this
            // activity.
            KeyboardPopWindow(this).apply { setKeyboardListener(SwitchCallback(this@KlineActivity)) }.showPopupWindow()
        }
        bindingView.statusView.setOnClickListener { addFavourite() }
        bindingView.cancelOrdersButton.setOnClickListener {
            // The dialog helper creates the window before calling the lambda, so each confirm
            // listener is built with its own window.
            dialog(getString(R.string.order_mode_clear), exchangeBean?.contractName ?: "") { ContractOrderPopupListener(it, this) }
        }
        bindingView.reconnectButton.setOnClickListener { dialog("↻", "Reconnect the quotes?") { ContractResetPopupListener(it, this) } }
        bindingView.restartButton.setOnClickListener { dialog("Restart", "Log out and restart the app?") { RestartAppPopListener(it, this) } }
        // Period tabs are built before the bottom pages adapter is set; those pages show only
        // their titles.
        initPeriodTabs()
        bindingView.viewPager.adapter = BottomPagesAdapter(listOf("Positions", "Orders", getString(R.string.condition_order_title)))
    }

    override fun initData() {
        // Paints whatever quote is already cached before the socket delivers one. A missing
        // contract or cache paints nothing.
        showQuote(exchangeBean?.contractCode?.let { MarketDataCache.getMarketData(it) }?.data)
        showPriceType()
        showPosition()
        // The API coroutine runs only for a logged-in user.
        if (isLogin()) lifecycleScope.launch { apiRequestCoroutine(this@KlineActivity, this@KlineActivity) }
    }

    override fun network(type: Int) {
        // Only type 1 subscribes the contract again; other types do nothing.
        if (type == 1) subscribeQuote("7")
    }

    /**
     * Subscribes with command "7" while the screen is in front. onPause sends "8", which also
     * removes the code from SpotSocket's resubscribe set.
     */
    override fun onResume() {
        super.onResume()
        subscribeQuote("7")
    }

    override fun onPause() {
        super.onPause()
        subscribeQuote("8")
    }

    private fun subscribeQuote(cmd: String) {
        exchangeBean?.contractCode?.let { SpotSocket.getInstance().wsLoadContactQuote(cmd, it) }
    }

    /**
     * EventBus delivers this on the main thread. Frames without a code, or for another contract,
     * are dropped; a matching frame is cached before it is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuote(event: MarketWsEvent) {
        val bean = event.webSocketBean ?: return
        val code = bean.data?.cd ?: return
        if (code != exchangeBean?.contractCode) return
        MarketDataCache.putMarketData(code, bean)
        val quote = bean.data
        showQuote(quote)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuoteSocketOpen(event: QutoeWsOpenEvent) {
        subscribeQuote("7")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPosition(event: Trade3002WsEvent) {
        showPosition()
    }

    private fun showQuote(quote: QuoteBean?) {
        quote ?: return
        // All three prices are formatted with the quote's py value.
        bindingView.lastPrice.text = ToastUtils.formatDecimal(quote.lp, quote.py)
        bindingView.askPrice.text = ToastUtils.formatDecimal(quote.ap1, quote.py)
        bindingView.bidPrice.text = ToastUtils.formatDecimal(quote.bp1, quote.py)
        // A typed price (type 7) keeps the price box as the user left it; every other type is
        // repainted from the new quote.
        if (priceType != 7) showPriceType()
        // Refreshes the peek line, since it may show the live ask or bid.
        peekAdapter.show()
    }

    /** Shows the current price type on the price box and the buy / sell / close buttons. */
    private fun showPriceType() {
        // A fresh KlineKeyboardListener is used here only for its display methods. Types 0, 2, 6
        // and 7 change nothing.
        val keys = KlineKeyboardListener(this)
        when (priceType) {
            1 -> keys.onLastPrice()
            3 -> keys.onCounterPrice()
            4 -> keys.selectAsk1()
            5 -> keys.selectBid1()
        }
    }

    private fun showPosition() {
        // The close button is enabled only while a position is held. It then copies the sell
        // button's price text; otherwise it is blank.
        bindingView.closePriceText.isEnabled = hasPosition(this)
        bindingView.closePriceText.text = if (hasPosition(this)) bindingView.sellPriceText.text else ""
    }

    /** The side ("B" or "S") of the user's open position in this contract, or null. */
    private fun heldSide(): String? {
        val code = exchangeBean?.contractCode ?: return null
        val userId = LoginCacheStore.currentUser()?.userId ?: return null
        // Takes the current user's records from SpHelper4 for this contract. associateBy keeps the
        // last record per direction, and the first of those with a volume above 0 gives the side;
        // an unparseable volume counts as 0. Example: B with volume 0 and S with volume 2 yields
        // "S".
        return SpHelper4.records()[userId].orEmpty().filter { it.contractCode == code }
            .associateBy { it.direction }.values
            .firstOrNull { (it.volume?.toIntOrNull() ?: 0) > 0 }?.direction
    }

    /** The stop-loss/take-profit order on page 0 (buy) or 1 (sell). */
    private fun openStopOrder(page: Int) {
        // Login comes first. The page (0 buy, 1 sell) is set before the pop-up is shown.
        if (!isLogin()) {
            HttpErrorHandler.openLogin(this)
            return
        }
        lossUpPopWindow.setPageIndex(page)
        lossUpPopWindow.showPopupWindow()
    }

    private fun openKeyboard(field: Int, box: View, type: Int, hint: String) {
        // Records the field for the keyboard listener and highlights the box. For the lots field,
        // editing starts from an empty buffer and a blank label.
        assignSelectedIndex(field)
        box.setBackgroundResource(R.drawable.Q)
        if (field == 0) {
            bufferMainLots.setLength(0)
            bindingView.shoushu.text = ""
        }
        keyboardPopWindow.setKeyboardType(type)
        keyboardPopWindow.setHintText(hint)
        // The tag "1" on keyboardTrigger marks the keypad as open, and the page scroll is locked
        // while it shows.
        bindingView.keyboardTrigger.tag = "1"
        bindingView.scrollView.setScrollAble(false)
        // If the keypad is already open, only the field, type and hint change.
        if (!keyboardPopWindow.isShowing()) keyboardPopWindow.showPopupWindow()
    }

    fun getKeyboardPopWindow(): KeyboardEditPopWindow = keyboardPopWindow

    fun assignSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun setStopOrderPage(value: Int) {
        stopOrderPage = value
    }

    fun setOpenOffset(value: Int) {
        openOffset = value
    }

    fun setTabIndex(value: Int) {
        tabIndex = value
    }

    fun assignMarginTotal(value: Double) {
        marginTotal = value
    }

    /** One lot (or point) less; an empty buffer counts as 0 and nothing goes below 0. */
    fun decrementCount(buffer: StringBuilder, view: TextView) {
        // Example: "3" becomes "2"; "", "0" and "abc" all become "0".
        val value = (buffer.toString().toIntOrNull() ?: 0) - 1
        buffer.setLength(0)
        buffer.append(maxOf(value, 0))
        view.text = buffer.toString()
    }

    fun incrementCount(buffer: StringBuilder, view: TextView) {
        // There is no upper bound, and an empty or unparseable buffer becomes "1".
        val value = (buffer.toString().toIntOrNull() ?: 0) + 1
        buffer.setLength(0)
        buffer.append(value)
        view.text = buffer.toString()
    }

    private fun confirmOrder(state: Int) {
        val bean = exchangeBean ?: return
        if (!isLogin()) {
            HttpErrorHandler.openLogin(this)
            return
        }
        // Close with no held position returns quietly, with no message.
        if (state == 3 && heldSide() == null) return
        pendingState = state
        // The main buttons always make non-stop orders, so openOffset is reset before the
        // direction is worked out.
        openOffset = 0
        // orderDirection runs after pendingState is set. For close (3) it gives the opposite of
        // the held side, e.g. a held "B" is closed as a sell.
        val name = getString(if (orderDirection() == "B") R.string.direction_buy else R.string.direction_sell)
        val price = when (state) {
            1 -> bindingView.buyPriceText.text
            2 -> bindingView.sellPriceText.text
            else -> bindingView.closePriceText.text
        }
        // Example: buying 2 lots of contract X at 123.5 reads "<buy> X 2<lots> @ 123.5", where the
        // price is the text currently on the pressed button.
        confirmPopWindow.setTitleAndContent(
            getString(R.string.confirm_dialog_title),
            "$name ${bean.contractName} ${bufferMainLots}${getString(R.string.unit_lots)} @ $price"
        )
        confirmPopWindow.showPopupWindow()
    }

    /** Buy or sell: from the pop-up's tab (0 buy) for a stop order, else from the pending state (3 closes the held side). */
    private fun orderDirection(): String = when {
        // openOffset 1 takes priority over pendingState, so a stop order follows the pop-up's tab
        // even after a main button was pressed.
        openOffset == 1 -> if (tabIndex == 0) "B" else "S"
        pendingState == 1 -> "B"
        pendingState == 2 -> "S"
        else -> if (heldSide() == "B") "S" else "B"
    }

    /** The limit price of the order; 0 is a market order. */
    private fun orderPrice(direction: String, quote: QuoteBean?): Double {
        // For a stop order, a typed pop-up price wins. Otherwise priceType chooses: under type 3,
        // a buy takes ask 1 and a sell takes bid 1. A missing quote, type 7 with nothing typed,
        // and types 0, 2 and 6 all give 0.
        val typed = (if (openOffset == 1) bufferPopupPrice else bufferMainPrice).toString().toDoubleOrNull()
        if (openOffset == 1 && typed != null) return typed
        return when (priceType) {
            7 -> typed ?: 0.0
            1 -> quote?.lp ?: 0.0
            3 -> (if (direction == "B") quote?.ap1 else quote?.bp1) ?: 0.0
            4 -> quote?.ap1 ?: 0.0
            5 -> quote?.bp1 ?: 0.0
            else -> 0.0
        }
    }

    /**
     * Sends the order: the main lots and price for the buy / sell / close buttons, or (openOffset 1)
     * the stop-order pop-up's lots, price and take-profit / stop-loss points, turned into prices
     * by the contract's tick.
     */
    fun placeOrder() {
        val bean = exchangeBean ?: return
        val code = bean.contractCode ?: return
        val stop = openOffset == 1
        // Empty or unparseable lots count as 0 and stop with a toast before anything is sent.
        val lots = (if (stop) bufferLots else bufferMainLots).toString().toIntOrNull() ?: 0
        if (lots <= 0) {
            ToastUtils.showToast(getString(R.string.toast_enter_lots))
            return
        }
        val quote = MarketDataCache.getMarketData(code)?.data
        val direction = orderDirection()
        val price = orderPrice(direction, quote)
        val body = HashMap<String, Any?>()
        body["contractCode"] = code
        body["direction"] = direction
        body["volume"] = lots
        body["price"] = price
        body["priceType"] = priceType
        // Only a close from the main button sends "2"; buys, sells and every stop order send "1".
        body["openOffset"] = if (pendingState == 3 && !stop) "2" else "1"
        if (stop) {
            // tickSize comes from the cached contract, keyed by code plus isMainConnection, and
            // falls back to this contract's value. An unparseable tick gives 0, which puts both
            // triggers at the base price.
            val tick = (ExchangeCache.getExchangeBean(code + bean.isMainConnection())?.tickSize ?: bean.tickSize)?.toDoubleOrNull() ?: 0.0
            // The base is the order price, or, for a market order (price 0), the counter side: ask
            // 1 for a buy and bid 1 for a sell.
            val base = if (price > 0) price else (if (direction == "B") quote?.ap1 else quote?.bp1) ?: 0.0
            val sign = if (direction == "B") 1 else -1
            val profit = bufferTakeProfit.toString().toIntOrNull() ?: 0
            val loss = bufferStopLoss.toString().toIntOrNull() ?: 0
            // Points become prices on the order's side: a buy at base 100 with tick 0.5, profit 4
            // and loss 2 gives stopProfit 102 and stopLoss 99. A sell mirrors the signs, and 0
            // points sends 0.0.
            body["stopProfit"] = if (profit > 0) base + sign * profit * tick else 0.0
            body["stopLoss"] = if (loss > 0) base - sign * loss * tick else 0.0
            body["marginTotal"] = marginTotal
            lossUpPopWindow.dismiss()
        } else {
            confirmPopWindow.dismiss()
        }
        // Reset before the request starts, so the next button press is a main order unless a
        // listener sets openOffset again.
        openOffset = 0
        lifecycleScope.launch {
            // A thrown error is turned into a result by ErrorMapper, so HttpErrorHandler handles
            // success and failure the same way.
            val result = try {
                ApiClient.getApiService(this@KlineActivity).insertOrder(body)
            } catch (t: Throwable) {
                ErrorMapper.fromThrowable(this@KlineActivity, t)
            }
            HttpErrorHandler.handle(this@KlineActivity, result)
        }
    }

    /** Adds this contract to the favourites (a main-continuous one by its product code). */
    private fun addFavourite() {
        val bean = exchangeBean ?: return
        if (!isLogin()) {
            HttpErrorHandler.openLogin(this)
            return
        }
        val body = JSONObject()
        // A main-continuous contract is favourited by its productCode, any other by its
        // contractCode.
        body["contractId"] = if (bean.isMainConnection() == 1) bean.productCode else bean.contractCode
        body["isMainConnection"] = bean.isMainConnection()
        lifecycleScope.launch {
            val result = ExchangeRequestCoroutine(this@KlineActivity, this@KlineActivity, body)
            // Only errorCode 0 posts OptionalSuccessEvent and runs ContractStatusCoroutine.
            if (result.errorCode == 0) {
                org.greenrobot.eventbus.EventBus.getDefault().post(OptionalSuccessEvent())
                ContractStatusCoroutine(this@KlineActivity, bean)
            }
        }
    }

    private fun dialog(title: String, content: String, listener: (DefaultPopWindow) -> DefaultPopWindow.ConfirmListener) {
        val window = DefaultPopWindow(this)
        window.setTitleAndContent(title, content)
        window.setOnConfirmListener(listener(window))
        window.showPopupWindow()
    }

    /** Reconnects the quote socket; the contract is subscribed again when it opens. */
    fun reconnectQuotes() {
        // close clears SpotSocket's socket first, so connect isn't skipped. close raises no
        // onClose, and on open SpotSocket sends "7" again for every code in its set.
        SpotSocket.getInstance().close()
        SpotSocket.getInstance().connect()
    }

    private fun initPeriodTabs() {
        periods = LoginState.getKlinePeriods().orEmpty().filter { it.period > 0 }
        period = periods.firstOrNull()
        // Labels for the first two periods, plus "⋯" for the rest.
        val labels = periods.take(2).map { periodName(it) } + "⋯"
        labels.forEachIndexed { i, label ->
            val tab = TextView(this)
            tab.text = label
            tab.setPadding(24, 16, 24, 16)
            tab.setOnClickListener {
                // Tab 2 opens the pop-up with the periods after the first two, and
                // KlinePeriodListener receives this activity.
                if (i == 2) {
                    PopWindowHelper(this).apply {
                        setPeriods(periods.drop(2))
                        setListener(KlinePeriodListener(this@KlineActivity))
                    }.showPopupWindow()
                } else {
                    // The other tabs pick their period directly and refresh the peek line.
                    period = periods[i]
                    peekAdapter.setSelectedPeriod(period)
                    selectTab(i)
                }
            }
            bindingView.periodTabs.addView(tab, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        // The first period is preselected and shown before any tap.
        peekAdapter.setSelectedPeriod(period)
        selectTab(0)
    }

    /** Marks period tab [index]; the "more" tab (2) shows the period chosen in its pop-up. */
    fun selectTab(index: Int) {
        val tabs = bindingView.periodTabs
        for (i in 0 until tabs.childCount) {
            if (i == index) tabs.getChildAt(i).setBackgroundColor(ContextCompat.getColor(this, R.color.l0))
            else tabs.getChildAt(i).setBackgroundResource(R.drawable.F)
        }
        // The "more" tab's label becomes the chosen period's name, or "⋯" when there is none.
        if (index == 2) (tabs.getChildAt(2) as? TextView)?.text = period?.let { periodName(it) } ?: "⋯"
    }

    /**
     * The period number followed by the string's letter at position type − 1 (type 1 takes the
     * first letter). A type outside 1..6 gives a space. Example: period 15, type 2 gives "15m".
     */
    private fun periodName(p: KlinePeriodBean) = "${p.period}${"smhDWM".getOrElse(p.type - 1) { ' ' }}"

    /** The line above the chart area: the period and the bid or ask side chosen in the switch pop-up. */
    inner class PeekAdapter {
        private var selected: KlinePeriodBean? = null
        private var isBid = false
        /**
         * A fixed price chosen in the switch pop-up; null means the live quote is shown.
         */
        private var price: Int? = null

        fun setSelectedPeriod(p: KlinePeriodBean?) {
            selected = p
            show()
        }

        /** Bid (true) or ask side; a null price follows the live quote. */
        fun updatePrice(isBid: Boolean, price: Int?) {
            this.isBid = isBid
            this.price = price
            show()
        }

        internal fun show() {
            val quote = exchangeBean?.contractCode?.let { MarketDataCache.getMarketData(it) }?.data
            val side = getString(if (isBid) R.string.bid_price_label else R.string.ask_price_label)
            // A set price wins, then the quote's bid 1 or ask 1 formatted with py, else "--".
            val value = price?.toString() ?: quote?.let { ToastUtils.formatDecimal(if (isBid) it.bp1 else it.ap1, it.py) } ?: "--"
            bindingView.peekText.text = "${selected?.let { periodName(it) } ?: ""}  $side $value"
        }
    }

    /** The bottom pages (positions, orders, condition orders); "cancel orders" acts on page 2 for every contract. */
    private class BottomPagesAdapter(private val titles: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Each page is a full-size TextView that shows only its title.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = TextView(parent.context)
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = titles[position]
        }

        override fun getItemCount() = titles.size
    }

    /**
     * Accessors that let the listener classes read and set this activity's private state.
     */
    companion object {
        fun getBinding(activity: KlineActivity): ActivityKlineBinding = activity.bindingView

        fun getExchangeBean(activity: KlineActivity): ExchangeBean? = activity.exchangeBean

        fun getLossUpPopWindow(activity: KlineActivity): LossUpPopWindow = activity.lossUpPopWindow

        /** The keypad field being edited. */
        fun getSelectedIndex(activity: KlineActivity): Int = activity.selectedIndex

        fun setPriceType(activity: KlineActivity, value: Int) {
            activity.priceType = value
        }

        fun getPriceType(activity: KlineActivity): Int = activity.priceType

        /** Last price. */
        fun getLastPrice(activity: KlineActivity): Double = activity.quote()?.lp ?: 0.0

        /** Ask 1. */
        fun getAskPrice1(activity: KlineActivity): Double = activity.quote()?.ap1 ?: 0.0

        /** Bid 1. */
        fun getBidPrice1(activity: KlineActivity): Double = activity.quote()?.bp1 ?: 0.0

        /** The user holds this contract (the close button is live). */
        fun hasPosition(activity: KlineActivity): Boolean = activity.heldSide() != null
    }

    /**
     * The cached quote for this contract, or null if there is no contract or no cached data.
     */
    private fun quote(): QuoteBean? = exchangeBean?.contractCode?.let { MarketDataCache.getMarketData(it) }?.data
}

/**
 * Top-level accessor for pendingState (1 buy, 2 sell, 3 close).
 */
fun getPendingState(activity: KlineActivity): Int = activity.pendingState
