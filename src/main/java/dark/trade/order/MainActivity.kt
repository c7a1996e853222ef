/*
 * Runs the main trading screen: it builds a page list of fixed tabs plus one tab per cached
 * exchange, mirrors that list in two drawers, and routes view clicks to other screens. It sets the
 * listeners of the market socket and the trade socket. Market pushes are reposted on EventBus and
 * checked against the account's price warnings. Trade pushes are decoded, dispatched by their code
 * field, stored in caches, logged and reposted. Both sockets reconnect on resume, on foreground,
 * on network type 1, and after a close while in the foreground, and contract data is loaded on
 * coroutines into ExchangeCache2 before drawers and pages refresh on the main thread.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.adapter.ChooseCompanyPagerAdapter
import com.zdfutures.www.adapter.DrawerAdapter
import com.zdfutures.www.app.AccountCache
import com.zdfutures.www.app.AlertStore
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.app.OrderCache
import com.zdfutures.www.app.OrderStore
import com.zdfutures.www.app.PositionCache
import com.zdfutures.www.app.SpHelper2
import com.zdfutures.www.app.SpHelper3
import com.zdfutures.www.app.SpHelper4
import com.zdfutures.www.app.TradeLogStore
import com.zdfutures.www.app.WarningCache
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.DrawerBean
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.MarketWsDataBean
import com.zdfutures.www.bean.MessageWsBean
import com.zdfutures.www.bean.QuoteBean
import com.zdfutures.www.bean.Trade2001Bean
import com.zdfutures.www.bean.Trade3000Bean
import com.zdfutures.www.bean.Trade3001Bean
import com.zdfutures.www.bean.Trade3002Bean
import com.zdfutures.www.bean.Trade3003Bean
import com.zdfutures.www.bean.Trade3004Bean
import com.zdfutures.www.bean.TradeLogBean
import com.zdfutures.www.bean.TradeWsDataBean
import com.zdfutures.www.bean.UserBean
import com.zdfutures.www.bean.WarningBean
import com.zdfutures.www.databinding.ActivityMainBinding
import com.zdfutures.www.event.MarketWsEvent
import com.zdfutures.www.event.MessageWsEvent
import com.zdfutures.www.event.OptionalSuccessEvent
import com.zdfutures.www.event.QutoeWsOpenEvent
import com.zdfutures.www.event.Trade2001WsEvent
import com.zdfutures.www.event.Trade3000WsEvent
import com.zdfutures.www.event.Trade3001WsEvent
import com.zdfutures.www.event.Trade3002WsEvent
import com.zdfutures.www.event.Trade3003WsEvent
import com.zdfutures.www.event.Trade3004WsEvent
import com.zdfutures.www.event.TradeWsTipsEvent
import com.zdfutures.www.event.WarnedEvent
import com.zdfutures.www.event.WarningEvent
import com.zdfutures.www.event.WsStatusEvent
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.popwindow.DefaultPopWindow
import com.zdfutures.www.utils.ActivityStack
import com.zdfutures.www.utils.AppLifecycleObserver
import com.zdfutures.www.utils.DialogUtils
import com.zdfutures.www.utils.JsonUtils
import com.zdfutures.www.utils.LogFileCleaner
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.MessageDecoder
import com.zdfutures.www.utils.NavigationHelper
import com.zdfutures.www.utils.TimeUtils
import com.zdfutures.www.utils.ToastUtils
import com.zdfutures.www.webSocket.FuturesSocket
import com.zdfutures.www.webSocket.SpotSocket
import http.ErrorMapper
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.NotificationHelper

/**
 * Host for the pages of k3 and for both drawers. getLayoutRes returns layoutId, which defaults to
 * R.layout.A. Every bound view uses onClick as its listener. wsStatusEvent, optionSuccess and
 * warningEvent are declared as EventBus subscriber methods.
 */
class MainActivity(private val layoutId: Int = R.layout.A) : BaseActivity<ActivityMainBinding>(), View.OnClickListener {

    private var lastBackPressTime: Long = 0 // 上一次按返回键的时间
    private val backPressInterval = 2000L // 设置间隔时间为2秒
    /**
     * Page titles in page order: R.string.eb, then R.string.Ca only when the extra tab is enabled,
     * then R.string.Ba, then one name per cached exchange. The pager adapter receives this same
     * list object. The page callback, both drawers and the w5 click look titles up by k3's current
     * index, so any change must keep these orders in step.
     */
    internal val tabNames: ArrayList<String> = arrayListOf()
    /**
     * Holds the extra-tab setting that was in force when tabNames was last built. onResume
     * compares it with the current setting and rebuilds the pages only when the two differ.
     */
    private var exchangeTabsVisible: Boolean = true

    /**
     * Re-enables c3 and stops its animation. It is created lazily as a single instance, so the t6
     * click can remove a still-pending run before posting a new one, and at most one run stays
     * queued.
     */
    private val hideProgressRunnable: Runnable by lazy {
        Runnable {
            bindingView.c3.isEnabled = true
            bindingView.c3.clearAnimation()
        }
    }

    /**
     * Created on first use. It plays the sound and the vibration for trade pushes and for
     * triggered warnings, each only when the matching LoginState switch is on.
     */
    private val notificationHelper: NotificationHelper by lazy {
        NotificationHelper(this)
    }

    /**
     * Built once, on first show, with its title, content and confirm listener. Later taps on Z4
     * reuse the same pop window.
     */
    private val logoutPopWindow: DefaultPopWindow by lazy {
        DefaultPopWindow(this).apply {
            setTitleAndContent(
                this@MainActivity.getString(R.string.a5), ToastUtils.getResString(this@MainActivity, R.string.j7)
            )
            setOnConfirmListener(LogoutConfirmListener(this, this@MainActivity))
        }
    }

    /**
     * Built lazily like logoutPopWindow. The b1 click shows it, and RestartAppListener is its
     * confirm action.
     */
    private val exitPopWindow: DefaultPopWindow by lazy {
        DefaultPopWindow(this).apply {
            setTitleAndContent(
                this@MainActivity.getString(R.string.o7), ToastUtils.getResString(this@MainActivity, R.string.M4)
            )
            setOnConfirmListener(RestartAppListener(this, this@MainActivity))
        }
    }

    /**
     * Holds drawer items for the fixed tabs. Their positions equal the first page indexes, which
     * onLeftDrawerItemClick relies on.
     */
    private val leftDrawerAdapter: DrawerAdapter by lazy {
        DrawerAdapter(null)
    }

    /**
     * Holds drawer items for the exchanges, in the order of the ExchangeCache2 exchange list. An
     * item's position plus the left item count gives its page index.
     */
    private val rightDrawerAdapter: DrawerAdapter by lazy {
        DrawerAdapter(null)
    }

    /**
     * Starts true and is switched by the process lifecycle observer registered in initView. Both
     * socket close handlers reconnect only while it is true. onEnterForeground reconnects both
     * sockets when it turns back on.
     */
    private var isForeground: Boolean = true

    // Data
    private var currentExchangeList: List<ExchangeBean> = arrayListOf()
    /**
     * Maps each exchange code to its contracts. refreshExchangeDataFromMain clears and refills it,
     * then hands it to ExchangeCache2.setExchangeContractMap.
     */
    internal val exchangeProductMap = HashMap<String, List<ExchangeBean>>()

    /**
     * Holds the socket types that are currently down, one character each: "1" for the market
     * socket and "2" for the trade socket. wsStatusEvent keeps each type at most once.
     */
    private var connectionStatusText = ""
    // Pager Adapter
    lateinit var mChooseCompanyViewPagerAdapter: ChooseCompanyPagerAdapter

    override fun getLayoutRes(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {

        DialogUtils.init()

        // Keeps i3's text equal to the title of the selected page. The position indexes tabNames,
        // so the list needs at least as many entries as the adapter has pages.
        bindingView.k3.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                bindingView.i3.text = tabNames[position]
            }
        })

        (bindingView.k3.getChildAt(0) as? RecyclerView)?.overScrollMode =
            View.OVER_SCROLL_NEVER // 禁用过度滚动效果

        // The setting is stored in exchangeTabsVisible while the list is built, so onResume can
        // later detect a change in that same setting.
        exchangeTabsVisible = LoginState.isExtraTabEnabled()
        tabNames.add(getString(R.string.eb))
        if (LoginState.isExtraTabEnabled()) {
            tabNames.add(getString(R.string.Ca))
        }
        tabNames.add(getString(R.string.Ba))
        // Exchange titles come from ExchangeCache2 as it is cached at this moment. A null
        // exchangeName becomes an empty title.
        val exchanges = ExchangeCache2.getExchangeList()
        if (null != exchanges) {
            for (i in exchanges.indices) {
                tabNames.add(exchanges[i].exchangeName ?: "")
            }
        }
        // The adapter gets the list object itself, and then index 1 is selected. That page is
        // R.string.Ca when the extra tab is enabled, and R.string.Ba otherwise. Setting the
        // offscreen limit to the full list size keeps every page alive once it has been created.
        mChooseCompanyViewPagerAdapter =
            ChooseCompanyPagerAdapter(this, tabNames)

        bindingView.k3.adapter = mChooseCompanyViewPagerAdapter
        bindingView.k3.currentItem = 1
        bindingView.k3.offscreenPageLimit = tabNames.size

        // Only installs the socket listeners. Connections are opened through
        // restartMarketWebSocket and restartTradeWebSocket.
        initWebSockets()

        setupRecyclerViews()

        // 绑定所有点击事件
        bindClickListeners()

        // On a logged-in start, the previous weekday is compared with the stored confirmed trading
        // day. Example: started on a Monday, getLastTradingDay gives the Friday before. If the
        // store is unconfirmed or holds another date, the flag is cleared and syncTradingDate
        // fetches position details for that Friday.
        if (isLogin()) {
            var tradingDay: String
            var isUpdate: Boolean
            // 获取前一个交易日
            val lastTrading = getLastTradingDay().time
            val lastTradingStr = SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault()
            ).format(lastTrading)
            // Both branches set tradingDay to the same value; only isUpdate differs. isUpdate is
            // true only when the store is confirmed and already holds this date, and in that case
            // the sync is skipped.
            isUpdate = if (!LoginCacheStore.isTradingDayConfirmed() || lastTradingStr != LoginCacheStore.getConfirmedTradingDay()
            ) {
                tradingDay = lastTradingStr
                false
            } else {
                tradingDay = lastTradingStr
                true
            }
            if (!isUpdate) {
                LoginCacheStore.setTradingDayConfirmed(false)
                syncTradingDate(tradingDay)
            }

            // Starts the optional-contract load and the exchange-list load as separate coroutines.
            // Their completion order is not fixed, and each writes its own part of ExchangeCache2.
            refreshExchangeDataFromMain()

            fetchExchangeList()
        }

        // Two presses within backPressInterval exit the app. Example: a press at 10 000 ms stores
        // that time and shows the hint. A second press at 11 500 ms, 1 500 ms later, exits. A
        // second press at 12 500 ms, 2 500 ms later, shows the hint again and becomes the new
        // reference time.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastBackPressTime < backPressInterval) {
                    // 退出 App
                    ActivityStack.finishAll()

                    // 关闭实时行情WebSocket
                    SpotSocket.getInstance().close()
                    // Closes the trade socket only when logged in, matching restartTradeWebSocket,
                    // which opens it only in that case.
                    if (isLogin()) {
                        FuturesSocket.getInstance().close()
                    }

                    LogFileCleaner.clean()

                    NavigationHelper.exitApp()
                } else {
                    // 提示用户再次点击才能退出
                    lastBackPressTime = currentTime
                    ToastUtils.showToast(
                        ToastUtils.getResString(
                            this@MainActivity, R.string.X9
                        )
                    )
                }
            }
        })

        // Observes the whole process, not this activity, so isForeground tracks the app moving to
        // and from the background.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            AppLifecycleObserver({ onEnterBackground() }, { onEnterForeground() })
        )
    }

    override fun initData() {
    }

    // ===================== 生命周期方法 =====================
    override fun onResume() {
        super.onResume()

        // 动态刷新标签页
        if (exchangeTabsVisible != LoginState.isExtraTabEnabled()) {
            exchangeTabsVisible = LoginState.isExtraTabEnabled()
            tabNames.clear()
            tabNames.add(getString(R.string.eb))
            if (LoginState.isExtraTabEnabled()) {
                tabNames.add(getString(R.string.Ca))
            }
            tabNames.add(getString(R.string.Ba))
            val exchanges = ExchangeCache2.getExchangeList()
            if (null != exchanges) {
                for (i in exchanges.indices) {
                    tabNames.add(exchanges[i].exchangeName ?: "")
                }
            }
            bindingView.k3.adapter = ChooseCompanyPagerAdapter(this, tabNames)
            bindingView.k3.currentItem = 1
            bindingView.k3.offscreenPageLimit = tabNames.size
        }

        // Runs on every resume, so drawer items and their selection follow the current page and
        // the cached exchange list.
        refreshExchangeData()

        if (isLogin()) {
            // Each badge turns on when any cached position, order or warning has state 0. j3 is
            // the combined marker and is shown when any of the three holds.
            bindingView.O2.setUnreadCount(PositionCache.getList().any { it.state == 0 })
            bindingView.b3.setUnreadCount(OrderCache.getList().any { it.state == 0 })
            bindingView.l3.setUnreadCount(cachedWarnings.any { it.state == 0 })


            // ================= 红点逻辑 =================
            if (PositionCache.getList().any { it.state == 0 } ||
                OrderCache.getList().any { it.state == 0 } ||
                cachedWarnings.any { it.state == 0 }
            ) {
                bindingView.j3.visibility = View.VISIBLE
            } else {
                bindingView.j3.visibility = View.GONE
            }
            // ================= 红点逻辑 =================

            bindingView.X2.setText(getString(R.string.j7))

            fetchMessageStatus()

        } else {
            bindingView.X2.setText(getString(R.string.U0))

            // When not logged in, a login screen opens with true passed. `?.size != 0` is true for
            // a null list as well as a non-empty one. So LoginActivity is chosen unless the login
            // cache is enabled with an empty list; in that case, and whenever the cache is
            // disabled, LoginActivity2 is used.
            baseStartActivity(
                if (LoginState.isLoginCacheEnabled()) {
                    if (LoginCacheStore.getLoginCacheList()?.size != 0) {
                        LoginActivity::class.java
                    } else {
                        LoginActivity2::class.java
                    }
                } else {
                    LoginActivity2::class.java
                }, true
            )
        }

        // Reconnects both sockets on every resume; the trade socket only when logged in.
        restartTradeWebSocket()
        restartMarketWebSocket()
    }

    override fun onDestroy() {
        // Marks the main screen as not running and closes both sockets before the base class
        // teardown.
        LoginState.setMainRunning(false)

        SpotSocket.getInstance().close()
        FuturesSocket.getInstance().close()

        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Saves the caches on a plain background thread, so this save work does not run on the
        // main thread while the activity stops.
        Thread {
            MarketDataCache.save()
            OrderStore.save()
            WarningCache.save()
            AlertStore.save()
            TradeLogStore.save()
            WarningCache.save()
        }.start()
    }

    override fun network(type: Int) {
        // Only network type 1 reconnects both sockets; any other value is ignored.
        if (type == 1) {
            restartMarketWebSocket()
            restartTradeWebSocket()
        }
    }

    private fun initWebSockets() {
        SpotSocket.getInstance().setListener(object : SpotSocket.Listener {
            // Every market push is reposted as MarketWsEvent, and its quote is checked against the
            // warnings inline on the listener's thread.
            override fun onMessage(bean: MarketWsDataBean) {
                // 报价更新与预警检查
                EventBus.getDefault().post(MarketWsEvent(bean))
                checkWarnings(bean.data)
            }

            override fun onOpen() {
                // 连接成功
                EventBus.getDefault().post(WsStatusEvent("1", true))
                EventBus.getDefault().post(QutoeWsOpenEvent())
            }

            override fun onClose() {
                // 连接断开
                EventBus.getDefault().post(WsStatusEvent("1", false))
                // Reconnects after a close only in the foreground. In the background the socket
                // stays closed until onEnterForeground.
                if (isForeground) {
                    restartMarketWebSocket()
                }
            }
        })

        FuturesSocket.getInstance().setListener(object : FuturesSocket.Listener {
            override fun onOpen() {
                // 连接成功
                EventBus.getDefault().post(WsStatusEvent("2", true))
                // The three SpHelper stores are cleared before subscribing, so they are refilled
                // only by pushes received on this connection. Each of the seven subscriptions
                // carries its own serial, "1" through "7".
                SpHelper3.clear()
                SpHelper4.clear()
                SpHelper2.clear()

                // 订阅各个类型的推送
                FuturesSocket.getInstance().subscribe("2001", JSONObject(), "1")
                FuturesSocket.getInstance().subscribe("3000", JSONObject(), "2")
                FuturesSocket.getInstance().subscribe("3001", JSONObject(), "3")
                FuturesSocket.getInstance().subscribe("3002", JSONObject(), "4")
                FuturesSocket.getInstance().subscribe("3003", JSONObject(), "5")
                FuturesSocket.getInstance().subscribe("3004", JSONObject(), "6")
                FuturesSocket.getInstance().subscribe("4000", JSONObject(), "7")
            }

            override fun onClose() {
                // 连接断开
                if (isLogin()) {
                    EventBus.getDefault().post(WsStatusEvent("2", false))
                    if (isForeground) {
                        restartTradeWebSocket()
                    }
                }
                SpHelper3.clear()
                SpHelper4.clear()
                SpHelper2.clear()
            }

            override fun onMessage(str: String?) {
                // A null frame is decoded as an empty string. The decoded text is parsed as a JSON
                // object, and code, errorCode, message, serialNum and data are read from it before
                // dispatching.
                val socketResult = MessageDecoder.decode(str ?: "")
                LogUtils.info(
                    "webSocket_trade_message=", socketResult
                )

                val jsonObject = JSON.parse(socketResult) as JSONObject
                val code = jsonObject.getString("code")
                val errorCode = jsonObject.getIntValue("errorCode")
                val message = jsonObject.getString("message")
                val serialNum = jsonObject.getString("serialNum")
                val data = jsonObject.getString("data")

                // Code 7000 sets the Hawk flag isAllContract and reloads both the optional
                // contracts and the exchange list. This happens regardless of errorCode or data.
                if (code == "7000") {
                    Hawk.put("isAllContract", true)
                    refreshExchangeDataFromMain()
                    fetchExchangeList()
                }

                // Dispatches by code only when data is non-blank and errorCode is 0. A non-zero
                // errorCode goes to the else branch. A zero errorCode with blank data is dropped.
                if (!data.isNullOrBlank() && errorCode == 0) {
                    when (code) {
                        "3000" -> {
                            // serialNum is set on the bean. Items with bLast true skip caching,
                            // sound and logging, but are still posted as Trade3000WsEvent at the
                            // end of this branch.
                            val bean = JsonUtils.getGson()
                                .fromJson(data, Trade3000Bean::class.java)
                            bean.setSerialNum(serialNum!!)
                            if (!bean.bLast) {
                                // Sound, vibration and TradeWsTipsEvent happen only when serialNum
                                // is empty. State 1 uses the isOrderAccepted switches, 3 and 4 use
                                // the isOrderCanceled ones, and 5 through 10 use the isOrderFilled
                                // ones. Any other state, such as 2, plays nothing but still posts
                                // the tips event.
                                if (serialNum.isEmpty()) {
                                    when (bean.state) {
                                        1 -> {
                                            if (LoginState.isOrderAcceptedSoundOn()) {
                                                notificationHelper.playSound()
                                            }
                                            if (LoginState.isOrderAcceptedVibrateOn()) {
                                                notificationHelper.vibrate()
                                            }
                                        }
                                        3, 4 -> {
                                            if (LoginState.isOrderCanceledSoundOn()) {
                                                notificationHelper.playSound()
                                            }
                                            if (LoginState.isOrderCanceledVibrateOn()) {
                                                notificationHelper.vibrate()
                                            }
                                        }
                                        5, 6, 7, 8, 9, 10 -> {
                                            if (LoginState.isOrderFilledSoundOn()) {
                                                notificationHelper.playSound()
                                            }
                                            if (LoginState.isOrderFilledVibrateOn()) {
                                                notificationHelper.vibrate()
                                            }
                                        }
                                    }
                                    EventBus.getDefault().post(TradeWsTipsEvent(bean))
                                }

                                // Stores every non-last item under its userId, whatever its
                                // serialNum.
                                SpHelper2.put(bean.userId, bean)
                                if (serialNum.isEmpty()) {
                                    // Writes a type-1 log entry. Content is set only for states 1,
                                    // 2 and 3, so other states store an entry with no content set
                                    // here. The entry is filed under the current account key with
                                    // today's date.
                                    val logBean = TradeLogBean.LogBean(1)
                                    when (bean.state) {
                                        1 -> logBean.setContent(getString(R.string.K8))
                                        2 -> logBean.setContent(getString(R.string.J8))
                                        3 -> logBean.setContent(getString(R.string.I8))
                                    }
                                    logBean.setDelegateId(bean.delegateId)
                                    logBean.setOrderType("ML_ORDER_TYPE_MARKET")
                                    logBean.setContractCode(bean.contractCode ?: "")
                                    logBean.setAccount(bean.loginName)
                                    logBean.setOpenOffset(bean.openOffset)
                                    logBean.setPriceType(bean.priceTypeName)
                                    logBean.setTradePrice(bean.price)
                                    logBean.setDirection(bean.directionName)
                                    logBean.setExchangeId(bean.exchangeId ?: "")
                                    logBean.setVolume(bean.volume)
                                    logBean.setCreateTime(bean.createTime)
                                    logBean.setConditionType(getString(R.string.h1))
                                    logBean.setTime(TimeUtils.getCurrentTime())

                                    TradeLogStore.addLog(
                                        LoginCacheStore.currentAccountKey(), TradeLogBean(
                                            TimeUtils.getCurrentDate(), logBean
                                        )
                                    )
                                }
                            }
                            EventBus.getDefault()
                                .post(Trade3000WsEvent(bean))
                        }
                        "3001" -> {
                            // Codes 3001 and 3002 share the same shape. Non-last items go into
                            // SpHelper3 or SpHelper4 under their userId, and every item, last or
                            // not, is posted.
                            val bean = JsonUtils.getGson()
                                .fromJson(data, Trade3001Bean::class.java)
                            bean.setSerialNum(serialNum!!)
                            if (!bean.bLast) {
                                SpHelper3.put(bean.userId, bean)
                            }
                            EventBus.getDefault()
                                .post(Trade3001WsEvent(bean))
                        }
                        "3002" -> {
                            val bean = JsonUtils.getGson()
                                .fromJson(data, Trade3002Bean::class.java)
                            bean.setSerialNum(serialNum!!)
                            if (!bean.bLast) {
                                SpHelper4.put(bean.userId, bean)
                            }
                            EventBus.getDefault()
                                .post(Trade3002WsEvent(bean))
                        }
                        "3003" -> {
                            val bean = JsonUtils.getGson()
                                .fromJson(data, Trade3003Bean::class.java)
                            // A null bean or a null userId ends handling silently. Otherwise the
                            // position is stored and Trade3003WsEvent is posted. Badge views are
                            // touched only through runOnUiThread.
                            if (bean != null) {
                                val userId = bean.userId
                                if (userId != null) {
                                    PositionCache.put(userId, bean)
                                    EventBus.getDefault()
                                        .post(Trade3003WsEvent())

                                    runOnUiThread { updateTabBadges() }

                                    // Writes a type-4 log entry only when serialNum is empty.
                                    // States 0 and 1 pick the content text. A direction of "1"
                                    // picks R.string.Z3 and any other value picks R.string.I3.
                                    // Numeric prices and volume are stored as their string forms.
                                    if (serialNum!!.isEmpty()) {
                                        val logBean = TradeLogBean.LogBean(4)
                                        when (bean.state) {
                                            0 -> logBean.setContent(getString(R.string.y7))
                                            1 -> logBean.setContent(getString(R.string.z7))
                                        }
                                        logBean.setOrderType("ML_ORDER_TYPE_LIMIT")
                                        logBean.setAccount(LoginCacheStore.currentAccountKey())
                                        logBean.setPriceType(bean.orderTypeName ?: "")
                                        logBean.setTradePrice(bean.orderPrice.toString())
                                        logBean.setTriggerPrice(bean.triggerPrice.toString())
                                        logBean.setDirection(
                                            if (bean.direction == "1") {
                                                getString(R.string.Z3)
                                            } else {
                                                getString(R.string.I3)
                                            }
                                        )
                                        logBean.setExchangeId(bean.exchangeId ?: "")
                                        logBean.setContractCode(bean.contractCode ?: "")
                                        logBean.setVolume(bean.volume.toString())
                                        logBean.setCreateTime(bean.createTime.toString())
                                        logBean.setConditionType(getString(R.string.h1))
                                        logBean.setStopProfit(bean.dealProfitTriggerPrice.toString())
                                        logBean.setStopLoss(bean.dealLossTriggerPrice.toString())
                                        logBean.setTime(TimeUtils.getCurrentTime())

                                        TradeLogStore.addLog(
                                            LoginCacheStore.currentAccountKey(), TradeLogBean(
                                                TimeUtils.getCurrentDate(), logBean
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        "3004" -> {
                            val bean = JsonUtils.getGson()
                                .fromJson(data, Trade3004Bean::class.java)
                            // Only non-last items are stored, posted and counted into the badges;
                            // a last item is dropped entirely.
                            if (!bean.bLast) {
                                OrderCache.put(bean.userId, bean)
                                EventBus.getDefault()
                                    .post(Trade3004WsEvent(bean))

                                runOnUiThread { updateTabBadgesOrders() }
                            }
                        }
                        "4000" -> {
                            val bean = JsonUtils.getGson()
                                .fromJson(data, MessageWsBean.DataBean::class.java)
                            // bLast is compared with false, so a null bLast is handled like true
                            // and nothing happens.
                            if (bean.bLast == false) {
                                EventBus.getDefault().post(MessageWsEvent())

                                runOnUiThread { showMessageBadge() }
                            }
                        }
                        "2001" -> {
                            // Unlike the other codes, this one parses the whole decoded message
                            // rather than the data string. It uses a TypeToken so that the generic
                            // Trade2001Bean type survives Gson parsing.
                            val fundsPush = JsonUtils.getGson()
                                .fromJson<TradeWsDataBean<Trade2001Bean>>(
                                    socketResult, object : TypeToken<TradeWsDataBean<Trade2001Bean?>?>() {}.type
                                )

                            if (!fundsPush.data.bLast) {
                                AccountCache.put(fundsPush)

                                val cachedFunds = AccountCache.get()

                                // This posts the value read back from AccountCache, not fundsPush, so
                                // subscribers see whatever the cache holds after the put.
                                EventBus.getDefault().post(Trade2001WsEvent(cachedFunds?.data))
                            }
                        }
                    }
                } else if (errorCode != 0) {
                    // errorCode -1 opens a login screen, chosen the same way as in onResume. Every
                    // non-zero errorCode, -1 included, also shows the message as a toast on the UI
                    // thread.
                    if (errorCode == -1) {
                        if (LoginState.isLoginCacheEnabled()) {
                            baseStartActivity(
                                if (LoginCacheStore.getLoginCacheList()?.size != 0) {
                                    LoginActivity::class.java
                                } else {
                                    LoginActivity2::class.java
                                }, true
                            )
                        } else {
                            baseStartActivity(
                                LoginActivity2::class.java, true
                            )
                        }
                    }
                    runOnUiThread {
                        showToastMessage(message)
                    }
                }
            }

            override fun onSync() {
                // Reloads the unread message count. Unlike fetchMessageStatus, a failure here
                // shows an error toast.
                syncMessageStatus()
            }
        })
    }

    /**
     * 行情数据刷新后检查预警
     */
    private fun checkWarnings(quoteBean: QuoteBean?) {
        // Checks only the current account's warnings whose contractCode equals the quote's cd and
        // whose state is 0. A warning set to state 1 here drops out of later checks.
        if (quoteBean != null) {
            val list = cachedWarnings.filter { it.contractCode == quoteBean.cd && it.state == 0 }
            if (list.isNotEmpty()) {
                var warnedBean: WarningBean? = null
                for (warning in list) {
                    // A threshold of 0.0 is off. Up checks use >= and down checks use <=, on lp
                    // for prices and on crt for gains. Example: warningUpPrice 100.0 with lp 100.0
                    // triggers, while warningDownPrice 90.0 with lp 90.5 does not. When several
                    // thresholds hit, the reason written last stays: down gain, then up gain, then
                    // down price, then up price.
                    val warningUpPrice = warning.warningUpPrice
                    if (warningUpPrice != 0.0 && quoteBean.lp >= warningUpPrice) {
                        warning.setState(1)
                        warning.setTriggerTime(System.currentTimeMillis())
                        warning.setTriggerReason(getString(R.string.hb) + "\uff1a" + warningUpPrice)
                        warnedBean = warning
                    }
                    val warningDownPrice = warning.warningDownPrice
                    if (warningDownPrice != 0.0 && quoteBean.lp <= warningDownPrice) {
                        warning.setState(1)
                        warning.setTriggerTime(System.currentTimeMillis())
                        warning.setTriggerReason(getString(R.string.ib) + "\uff1a" + warningDownPrice)
                        warnedBean = warning
                    }
                    val warningUpGain = warning.warningUpGain
                    if (warningUpGain != 0.0 && quoteBean.crt >= warningUpGain) {
                        warning.setState(1)
                        warning.setTriggerTime(System.currentTimeMillis())
                        warning.setTriggerReason(getString(R.string.lb) + "\uff1a" + warningUpGain)
                        warnedBean = warning
                    }
                    val warningDownGain = warning.warningDownGain
                    if (warningDownGain != 0.0 && quoteBean.crt <= warningDownGain) {
                        warning.setState(1)
                        warning.setTriggerTime(System.currentTimeMillis())
                        warning.setTriggerReason(getString(R.string.mb) + "\uff1a" + warningDownGain)
                        warnedBean = warning
                    }
                }
                // The triggered warning is acknowledged and saved by warnId in WarningCache. Sound
                // and vibration then follow their own switches, and WarnedEvent and WarningEvent
                // are posted; warningEvent refreshes the badges from the latter.
                if (warnedBean != null) {
                    WarningCache.acknowledge(warnedBean.warnId)
                    WarningCache.saveWarning(warnedBean.warnId, warnedBean)
                    if (LoginState.isWarningSoundOn()) {
                        notificationHelper.playSound()
                    }
                    if (LoginState.isWarningVibrateOn()) {
                        notificationHelper.vibrate()
                    }
                    EventBus.getDefault().post(WarnedEvent(warnedBean))
                    EventBus.getDefault().post(WarningEvent())
                }
            }
        }
    }

    /**
     * Read again from WarningCache for the current account key on every access, so each use sees
     * the store's current contents.
     */
    private val cachedWarnings: List<WarningBean>
        get() {
            return WarningCache.getWarnings(
                LoginCacheStore.currentAccountKey()
            )
        }

    /**
     * 行情WebSocket重启
     */
    private fun restartMarketWebSocket() {
        SpotSocket.getInstance().connect()
    }

    /**
     * 交易WebSocket重启
     */
    private fun restartTradeWebSocket() {
        // Does nothing while logged out, so the trade socket is opened only for a logged-in user.
        if (isLogin()) {
            FuturesSocket.getInstance().connect()
        }
    }

    private fun onEnterBackground() {
        isForeground = false
        Log.d("Lifecycle", "App in background")
    }

    private fun onEnterForeground() {
        isForeground = true
        Log.d("Lifecycle", "App in foreground")

        // Returning to the foreground reconnects both sockets, which covers closes that were not
        // retried while in the background.
        restartTradeWebSocket()
        restartMarketWebSocket()
    }

    /**
     * 获取最近一个交易日
     */
    private fun getLastTradingDay(): Calendar {
        // Steps back one day, then keeps stepping back while the day is a Saturday or a Sunday.
        // Examples: Tuesday gives Monday. Monday goes to Sunday, then Saturday, then Friday.
        // Sunday goes to Saturday, then Friday. Only weekend days are skipped.
        val calendar = Calendar.getInstance()
        // 前推一天
        calendar.add(Calendar.DAY_OF_YEAR, -1)

        // 跳过周六和周日
        while (calendar[Calendar.DAY_OF_WEEK] == Calendar.SATURDAY || calendar[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_YEAR, -1)
        }
        return calendar
    }


    /**
     * Runs on the main thread. A socket going down adds its type once; a socket coming up removes
     * it. Example: market down gives "1", then trade down gives "12", then market up gives "2",
     * and the banner then names only the trade socket.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun wsStatusEvent(event: WsStatusEvent?) {
        if (event != null) {
            if (!event.status) {
                // 检查 connectionStatusText 是否已经包含 event.type
                if (!connectionStatusText.contains(event.type)) {
                    connectionStatusText += event.type
                }
            } else {
                connectionStatusText = connectionStatusText.replace(event.type, "")
            }
            updateConnectionStatusText()
        }
    }

    private fun updateConnectionStatusText() {
        // While any type is recorded, m3 is shown. h3 gets R.string.W4 formatted with the text for
        // each down socket, market text first.
        if (!connectionStatusText.isBlank()) {
            bindingView.m3.visibility = View.VISIBLE
            var connectText = ""
            if (connectionStatusText.contains("1")) {
                connectText += getString(R.string.p2)
            }
            if (connectionStatusText.contains("2")) {
                connectText += getString(R.string.V2)
            }
            bindingView.h3.text = ToastUtils.formatResString(
                this, R.string.W4, connectText
            )
        } else {
            connectionStatusText = ""
            bindingView.m3.visibility = View.GONE
        }
    }

    // 自选数据
    fun refreshExchangeDataFromMain() {
        // Fetches optional contracts on IO and maps each one to its ExchangeBean. UI work switches
        // to the main thread through withContext. A non-zero errorCode only shows an error toast,
        // and null data stops here.
        lifecycleScope.launch(Dispatchers.IO) {
            val result = withContext(Dispatchers.IO) {
                fetchOptionalContracts(this@MainActivity)
            }

            if (result.errorCode == 0) {
                val exchanges = result.data
                if (exchanges != null) {
                    ExchangeCache2.setOptionList(exchanges)
                    val resultExchanges = arrayListOf<ExchangeBean>()

                    val allContracts = ExchangeCache2.getContracts()
                    for (optional in exchanges) {
                        // Entries with isMainConnection 1 match a contract by productCode; others
                        // match by contractCode among contracts with isMainConnection 0. In both
                        // cases the first match wins, and the ExchangeCache key is contractCode
                        // followed by isMainConnection, e.g. "AB" with 1 gives "AB1". The bean is
                        // flagged as optional, put back under that key, and added to the result
                        // only when present.
                        if (optional.isMainConnection == 1) {
                            val contract =
                                allContracts?.firstOrNull { (it.productCode == optional.contractId) }
                            if (contract != null) {
                                var exchangeBean = ExchangeCache.getExchangeBean(contract.contractCode + contract.isMainConnection)
                                exchangeBean?.setOption(true)
                                ExchangeCache.put(
                                    contract.contractCode + contract.isMainConnection, exchangeBean
                                )
                                if (exchangeBean != null) {
                                    resultExchanges.add(exchangeBean)
                                }
                            }
                        } else {
                            val contract = allContracts?.firstOrNull { (it.contractCode == optional.contractId && it.isMainConnection == 0) }
                            if (contract != null) {
                                var exchangeBean = ExchangeCache.getExchangeBean(contract.contractCode + contract.isMainConnection)
                                exchangeBean?.setOption(true)
                                ExchangeCache.put(
                                    contract.contractCode + contract.isMainConnection, exchangeBean
                                )
                                if (exchangeBean != null) {
                                    resultExchanges.add(exchangeBean)
                                }
                            }
                        }
                    }
                    // Stores the matched beans as the optional contracts. The w5 click reads them
                    // for the R.string.eb page.
                    ExchangeCache2.setOptionalContracts(resultExchanges)

                    // The exchange map is rebuilt from scratch, and only when the exchange list is
                    // cached. The drawers and pages refresh only in that case too.
                    exchangeProductMap.clear() // 初始化前先清空原有数据
                    val exchangeList = ExchangeCache2.getExchangeList()
                    if (null != exchangeList) {
                        // 按产品代码分组
                        val productMap = ExchangeCache2.getContracts()?.groupBy { it.productCode }
                        ExchangeCache2.setProductMap(productMap)

                        for (i in exchangeList.indices) {
                            // 按交易所分组
                            val contracts = ExchangeCache2.getContracts()
                            if (contracts != null) {
                                val filteredList = contracts.filter {
                                    it.exchangeId == exchangeList[i].exchangeCode
                                }.toMutableList()
                                exchangeProductMap[exchangeList[i].exchangeCode ?: ""] = filteredList
                            }
                        }
                        ExchangeCache2.setExchangeContractMap(exchangeProductMap)
                        // Back on the main thread, the drawer items are rebuilt, and then
                        // pageRefreshAction is called with this activity.
                        withContext(Dispatchers.Main) {
                            refreshExchangeData()
                            pageRefreshAction(this@MainActivity)
                        }
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    showErrorToast(result)
                }
            }
        }
    }

    private fun refreshExchangeData() {
        // Left items mirror the first tabNames entries in the same order, and the item whose name
        // equals the current page title is selected. Right items list exchange names in
        // exchange-list order and are matched against the title the same way.
        val tabItems = ArrayList<DrawerBean>()
        tabItems.add(DrawerBean(getString(R.string.eb), false))
        if (LoginState.isExtraTabEnabled()) {
            tabItems.add(DrawerBean(getString(R.string.Ca), false))
        }
        tabItems.add(DrawerBean(getString(R.string.Ba), false))
        val selectedTab = tabItems.firstOrNull {
            it.name == tabNames[bindingView.k3.currentItem]
        }
        selectedTab?.setSelect(true)
        leftDrawerAdapter.setList(tabItems)

        val exchangeItems = ArrayList<DrawerBean>()

        val exchangeList = ExchangeCache2.getExchangeList()
        if (null != exchangeList) {
            for (i in exchangeList.indices) {
                exchangeItems.add(DrawerBean(exchangeList[i].exchangeName ?: "", false))
            }
        }
        val selectedExchange = exchangeItems.firstOrNull {
            it.name == tabNames[bindingView.k3.currentItem]
        }
        selectedExchange?.setSelect(true)
        rightDrawerAdapter.setList(exchangeItems)
    }

    /**
     * Starts one async job per cached exchange on a Default scope. runBlocking then holds the
     * calling thread until ContractListRefresher.refresh returns, and the scope is cancelled
     * afterwards. jobs is null when no exchange list is cached. This runs from fetchExchangeList's
     * IO coroutine, so the blocked thread is an IO worker, not the main thread.
     */
    private fun preloadExchangeData() {
        // 创建一个CoroutineScope
        val coroutineScope = CoroutineScope(Dispatchers.Default)

        // 获取 exchanges 列表
        val exchanges = ExchangeCache2.getExchangeList()
        val jobs = exchanges?.map { exchange ->
            coroutineScope.async {
                loadExchangeData(exchange)
            }
        }

        runBlocking {
            ContractListRefresher(jobs, this@MainActivity).refresh()
        }
        // 取消 CoroutineScope，避免资源泄漏
        coroutineScope.cancel()
    }

    private fun fetchExchangeList() {
        // The progress dialog is shown on the UI thread before the request. On success the list is
        // stored first, because preloadExchangeData reads it back from ExchangeCache2.
        runOnUiThread { showProgressDialog() }
        lifecycleScope.launch(Dispatchers.IO) {
            val result = withContext(Dispatchers.IO) {
                fetchExchangeListAction(this@MainActivity, this@MainActivity)
            }
            if (result.errorCode == 0) {
                ExchangeCache2.setExchangeList(result.data)
                preloadExchangeData()
            } else {
                withContext(Dispatchers.Main) {
                    showErrorToast(result)
                }
            }
        }
    }


    /**
     * 设置 ViewPager 是否可滑动
     *
     * @param enabled true 表示可以滑动，false 表示禁止滑动
     */
    fun setPagerScrollEnabled(enabled: Boolean) {
        bindingView.k3.isUserInputEnabled = enabled
    }

    /**
     * 标签名称列表
     */
    val tabNamesList: ArrayList<String>
        get() = tabNames

    // ===================== 点击事件统一处理 =====================
    override fun onClick(v: View) {
        // Matches click targets by view id; any id not listed here does nothing.
        when (v.id) {
            R.id.z4 -> {
                refreshExchangeData()
                // Rebuilds the drawer items before opening U2, so the selection matches the
                // current page.
                bindingView.P2.openDrawer(bindingView.U2)
            }
            // 打开侧边菜单并刷新未读标记
            R.id.B6 -> {
                // Refreshes the three badges from the caches, then opens e3. Both warning branches
                // open the same drawer and differ only in the l3 badge value.
                bindingView.O2.setUnreadCount(PositionCache.getList().any { it.state == 0 })
                bindingView.b3.setUnreadCount(OrderCache.getList().any { it.state == 0 })

                if (cachedWarnings.any { it.state == 0 }) {
                    bindingView.l3.setUnreadCount(true)
                    bindingView.P2.openDrawer(bindingView.e3)
                } else {
                    bindingView.l3.setUnreadCount(false)
                    bindingView.P2.openDrawer(bindingView.e3)
                }
            }
            // 更新合约数据
            R.id.t6 -> {
                // c3 is disabled and spun, and then both reloads start. hideProgressRunnable
                // re-enables c3 2 000 ms later, whenever the loads finish. Any pending run is
                // removed first, so only one stays queued.
                bindingView.c3.isEnabled = false
                val animation = AnimationUtils.loadAnimation(this, R.anim.c)
                animation.interpolator = LinearInterpolator()
                bindingView.c3.startAnimation(animation)

                refreshExchangeDataFromMain()

                Hawk.put("isAllContract", true)
                fetchExchangeList()

                bindingView.c3.removeCallbacks(hideProgressRunnable)
                bindingView.c3.postDelayed(hideProgressRunnable, 2000)
            }
            // 进入K线
            R.id.w5 -> {
                val products: MutableList<ExchangeBean> = arrayListOf()
                // The product list depends on the current page title. R.string.eb uses the
                // optional contracts (type 0). R.string.Ba uses contracts with isMainConnection 1
                // (type 2). R.string.Ca uses ExchangeCache2.getMainList (type 1). Any other title
                // uses the contracts of the exchange whose name equals it (type 3).
                val tabName = tabNames[bindingView.k3.currentItem]

                val type: Int
                if (tabName == getString(R.string.eb)) {
                    currentExchangeList = ExchangeCache2.getOptionalContracts() ?: arrayListOf()
                    products.addAll(distinctByProduct(currentExchangeList))
                    type = 0
                } else if (tabName == getString(R.string.Ba)) {
                    currentExchangeList =
                        ExchangeCache2.getContracts()?.filter { it.isMainConnection == 1 }
                            ?.toMutableList() ?: arrayListOf()
                    products.addAll(distinctByProduct(currentExchangeList))
                    type = 2
                } else if (tabName == getString(R.string.Ca)) {
                    currentExchangeList = ExchangeCache2.getMainList()
                    products.addAll(distinctByProduct(currentExchangeList))
                    type = 1
                } else {
                    val exchangeContracts =
                        ExchangeCache2.getExchangeContractMap()?.get(ExchangeCache2.getExchangeList()
                            ?.first { it.exchangeName == tabNames[bindingView.k3.currentItem] }?.exchangeId)
                    // The Gson tree round trip builds new ExchangeBean objects in a MutableList,
                    // which is assigned to currentExchangeList.
                    val json = Gson().toJsonTree(exchangeContracts)
                    currentExchangeList = Gson().fromJson(
                        json, object : TypeToken<MutableList<ExchangeBean?>?>() {}.type
                    )
                    products.addAll(distinctByProduct(currentExchangeList))
                    type = 3
                }

                // The first product left after de-duplication goes to KlineActivity as parcelable
                // "bean", together with "index" 3 and the page type.
                val firstProduct = products[0]
                val bundle = Bundle()
                bundle.putParcelable("bean", firstProduct)
                bundle.putInt("index", 3)
                bundle.putInt("type", type)
                baseStartActivity(KlineActivity::class.java, bundle, false)
            }
            R.id.O6 -> baseStartActivity(ContractSelectActivity::class.java, false)
            R.id.b7 -> baseStartActivity(SettingsActivity2::class.java, false)
            R.id.v5 -> baseStartActivity(WarningSettingsActivity::class.java, false)

            R.id.i -> {
                if (isLogin()) {
                    baseStartActivity(IdentityVerifyActivity::class.java, false)
                }
            }

            R.id.h5 -> {
                if (isLogin()) {
                    baseStartActivity(MessageListActivity::class.java, false)
                }
            }

            R.id.X5 -> {
                if (isLogin()) {
                    baseStartActivity(TabPagerActivity::class.java, false)
                }
            }
            R.id.r1 -> {
                if (isLogin()) {
                    baseStartActivity(TradeOrderActivity2::class.java, false)
                }
            }

            R.id.p -> if (isLogin()) {
                // Opens the URL with any app that handles ACTION_VIEW, with the current token
                // added as the token query parameter.
                val url = LoginState.getWebUrl() + "?token=" + LoginCacheStore.getToken()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            }

            R.id.Z2 -> if (isLogin()) {
                NavigationHelper.openHelp()
            }

            R.id.L4 -> {
            }
            R.id.P8 -> {
                if (isLogin()) {
                    baseStartActivity(WarningListActivity2::class.java, false)
                }
            }

            R.id.D2 -> ToastUtils.showToast(getString(R.string.S0))
            R.id.a -> baseStartActivity(DeviceTokenActivity::class.java, false)
            R.id.Z4 -> {
                // When logged in, e3 is closed and logout confirmation is requested. When logged
                // out, the login screen opens, chosen as in onResume, but with false passed.
                if (isLogin()) {
                    bindingView.P2.closeDrawer(bindingView.e3)
                    logoutPopWindow.showPopupWindow()
                } else {
                    if (LoginState.isLoginCacheEnabled()) {
                        baseStartActivity(
                            if (LoginCacheStore.getLoginCacheList()?.size != 0) LoginActivity::class.java else LoginActivity2::class.java,
                            false
                        )
                    } else {
                        baseStartActivity(
                            LoginActivity2::class.java,
                            false
                        )
                    }
                }
            }
            R.id.b1 -> exitPopWindow.showPopupWindow()
        }
    }

    /**
     * 显示Toast
     */
    private fun showToastMessage(message: String?) {
        ToastUtils.showToast(message)
    }

    /**
     * 同步交易日
     */
    private fun syncTradingDate(tradingDate: String) {
        // Fetches position details for tradingDate on IO. On success the date is stored as
        // confirmed before the result goes to ShowPositionDataCoroutine on the main thread. On
        // failure only the dialog is dismissed, so the date stays unconfirmed and the next start
        // of initView syncs again.
        showProgressDialog()
        lifecycleScope.launch(Dispatchers.Default) {
            val result = withContext(Dispatchers.IO) {
                FetchPositionDetailsCoroutine(this@MainActivity, tradingDate, this@MainActivity)
            }
            if (result.errorCode == 0) {
                // 更新交易日
                LoginCacheStore.setConfirmedTradingDay(tradingDate)
                withContext(Dispatchers.Main) { ShowPositionDataCoroutine(this@MainActivity, result) }
            } else {
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * 按产品名称去重
     */
    private fun distinctByProduct(currentExchangeList: List<ExchangeBean>): MutableList<ExchangeBean> {
        // Keeps the first bean for each productName in input order, because Set.add returns false
        // for repeats. Example: beans A and B of product P and C of product Q give [A, C]. A null
        // productName also counts once.
        val distinctSet = mutableSetOf<String?>()  // 存放已经添加的产品名称
        val distinctList = mutableListOf<ExchangeBean>()

        for (exchange in currentExchangeList) {
            // 如果产品名称未包含在集合中，则添加
            if (distinctSet.add(exchange.productName)) {
                distinctList.add(exchange)
            }
        }
        return distinctList
    }

    /**
     * 左侧抽屉条目点击
     */
    private fun onLeftDrawerItemClick(
        baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int
    ) {
        // Selects only the clicked left item and clears every right item, so after a click only
        // one drawer shows a selection.
        val leftDrawerItems = leftDrawerAdapter.data
        for (j in leftDrawerItems.indices) {
            leftDrawerItems[j].setSelect(j == position)
        }

        // 清除 rightDrawerAdapter 的选中状态
        val rightDrawerItems = rightDrawerAdapter.data
        for (index in rightDrawerItems.indices) {
            rightDrawerItems[index].setSelect(false)
        }

        leftDrawerAdapter.notifyDataSetChanged()
        rightDrawerAdapter.notifyDataSetChanged()

        // Left drawer items are built in the same order as the first tabNames entries, so item
        // position is page position.
        bindingView.k3.currentItem = position
        bindingView.P2.closeDrawer(bindingView.U2)
    }

    /**
     * 右侧抽屉条目点击
     */
    private fun onRightDrawerItemClick(
        baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int
    ) {
        // Example of the page offset: with the extra tab enabled there are three left items, so
        // right position 0 maps to page 3, the first exchange in tabNames. With it disabled there
        // are two left items, so the same item maps to page 2.
        val rightDrawerItems = rightDrawerAdapter.data
        for (index in rightDrawerItems.indices) {
            rightDrawerItems[index].setSelect(index == position)
        }

        // 清除 leftDrawerAdapter 的选中状态
        val leftDrawerItems = leftDrawerAdapter.data
        for (j in leftDrawerItems.indices) {
            leftDrawerItems[j].setSelect(false)
        }

        // 刷新界面
        leftDrawerAdapter.notifyDataSetChanged()
        rightDrawerAdapter.notifyDataSetChanged()

        // 右侧条目排在左侧条目之后
        bindingView.k3.currentItem = position + leftDrawerAdapter.data.size
        bindingView.P2.closeDrawer(bindingView.U2)
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerViews() {
        // 左侧抽屉
        bindingView.V2.layoutManager = GridLayoutManager(this@MainActivity, 2)
        // Both drawers use two-column grids. The adapters are set once here, and
        // refreshExchangeData fills their lists later.
        bindingView.V2.adapter = leftDrawerAdapter

        // 右侧抽屉
        bindingView.T2.layoutManager = GridLayoutManager(this@MainActivity, 2)
        bindingView.T2.adapter = rightDrawerAdapter
    }

    private fun bindClickListeners() {
        // Every bound view shares onClick as its listener; drawer item clicks go to the two drawer
        // handlers instead.
        bindingView.S2.setOnClickListener(this)
        bindingView.d3.setOnClickListener(this)
        bindingView.c3.setOnClickListener(this)
        bindingView.a3.setOnClickListener(this)
        bindingView.f3.setOnClickListener(this)
        leftDrawerAdapter.setOnItemClickListener { adapter, view, position -> onLeftDrawerItemClick(adapter, view, position) }
        rightDrawerAdapter.setOnItemClickListener { adapter, view, position -> onRightDrawerItemClick(adapter, view, position) }
        bindingView.g3.setOnClickListener(this)
        bindingView.Z2.setOnClickListener(this)
        bindingView.O2.setOnClickListener(this)
        bindingView.Y2.setOnClickListener(this)
        bindingView.b3.setOnClickListener(this)
        bindingView.L2.setOnClickListener(this)
        bindingView.M2.setOnClickListener(this)
        bindingView.R2.setOnClickListener(this)
        bindingView.W2.setOnClickListener(this)
        bindingView.l3.setOnClickListener(this)
        bindingView.Q2.setOnClickListener(this)
        bindingView.K2.setOnClickListener(this)
        bindingView.X2.setOnClickListener(this)
        bindingView.N2.setOnClickListener(this)
    }

    /**
     * 用户登出
     */
    internal fun logoutAndRedirect() {
        // Requests logout on IO. On success, a type-0 log entry with the login name is filed under
        // the current account key before clearCurrentUser runs, and then a login screen opens with
        // true passed. A failure only shows the error toast.
        lifecycleScope.launch(Dispatchers.IO) {
            val result = withContext(Dispatchers.IO) {
                requestLogout(this@MainActivity, this@MainActivity)
            }
            if (result.errorCode == 0) {
                val bean = TradeLogBean.LogBean(0)
                val accountBean: UserBean? = LoginCacheStore.currentUser()
                val name = accountBean?.loginName ?: ""
                bean.setAccount(name)
                bean.setContent(getString(R.string.j7))
                bean.setTime(TimeUtils.getCurrentTime())
                TradeLogStore.addLog(
                    LoginCacheStore.currentAccountKey(), TradeLogBean(
                        TimeUtils.getCurrentDate(), bean
                    )
                )

                // 注销状态
                LoginCacheStore.clearCurrentUser()
                if (LoginState.isLoginCacheEnabled()) {
                    baseStartActivity(
                        if (LoginCacheStore.getLoginCacheList()?.size != 0) LoginActivity::class.java else LoginActivity2::class.java,
                        true
                    )
                } else {
                    baseStartActivity(
                        LoginActivity2::class.java,
                        true
                    )
                }
            } else {
                withContext(Dispatchers.Main) {
                    showErrorToast(result)
                }
            }
        }
    }

    /**
     * 获取消息状态
     */
    private fun fetchMessageStatus() {
        // Requests the count of messages with messageStatus 0. On success, Y2 is updated through
        // applyMessageCount on the main thread. onResume calls this when logged in.
        lifecycleScope.launch(Dispatchers.Default) {
            val params = JSONObject()
            params["messageStatus"] = 0
            val result = withContext(Dispatchers.IO) {
                fetchMessageCount(this@MainActivity, this@MainActivity, params)
            }
            if (result.errorCode == 0) {
                withContext(Dispatchers.Main) {
                    applyMessageCount(result)
                }
            } else {
                withContext(Dispatchers.Main) {
                }
            }
        }
    }

    /**
     * 同步消息状态
     */
    private fun syncMessageStatus() {
        // Sends the same request as fetchMessageStatus, but a failure shows an error toast. The
        // trade socket's onSync triggers it.
        lifecycleScope.launch(Dispatchers.Default) {
            val params = JSONObject()
            params["messageStatus"] = 0
            val result = withContext(Dispatchers.IO) {
                fetchMessageCount(this@MainActivity, this@MainActivity, params)
            }
            if (result.errorCode == 0) {
                withContext(Dispatchers.Main) {
                    applyMessageCount(result)
                }
            } else {
                withContext(Dispatchers.Main) {
                    showErrorToast(result)
                }
            }
        }
    }

    /**
     * Uses EventBus's default thread mode, so it runs on the posting thread. It only starts a
     * coroutine, so that thread is not held.
     */
    @Subscribe
    fun optionSuccess(event: OptionalSuccessEvent) {
        refreshExchangeDataFromMain()
    }

    // ===================== 预警状态监听 =====================
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun warningEvent(event: WarningEvent) {
        // l3's badge follows whether any warning has state 0. j3 is shown when any position, order
        // or warning has state 0, checked in that order, and hidden otherwise.
        bindingView.l3.setUnreadCount(!cachedWarnings.none {it.state == 0})

        if (PositionCache.getList().any { it.state == 0 }) {
            bindingView.j3.visibility = View.VISIBLE
        } else if (OrderCache.getList().any { it.state == 0 }) {
            bindingView.j3.visibility = View.VISIBLE
        } else if (cachedWarnings.any { it.state == 0 }) {
            bindingView.j3.visibility = View.VISIBLE
        } else {
            bindingView.j3.visibility = View.GONE
        }
    }

    /**
     * 更新Tab指示器
     */
    private fun updateTabBadges() {
        // Runs on the UI thread after a position push. j3 is shown when any position, order or
        // warning has state 0; otherwise only O2's badge is cleared.
        if (PositionCache.getList().any { it.state == 0 } ||
            OrderCache.getList().any { it.state == 0 } ||
            cachedWarnings.any { it.state == 0 }
        ) {
            bindingView.j3.visibility = View.VISIBLE
        } else {
            bindingView.O2.setUnreadCount(false)
        }
    }

    /**
     * 更新Tab指示器
     */
    private fun updateTabBadgesOrders() {
        // Runs on the UI thread after an order push. j3 is shown when any position, order or
        // warning has state 0; otherwise only b3's badge is cleared.
        if (PositionCache.getList().any { it.state == 0 } ||
            OrderCache.getList().any { it.state == 0 } ||
            cachedWarnings.any { it.state == 0 }
        ) {
            bindingView.j3.visibility = View.VISIBLE
        } else {
            bindingView.b3.setUnreadCount(false)
        }
    }

    /**
     * 外层未读消息
     */
    private fun showMessageBadge() {
        // A 4000 push only shows j3. The count itself is reloaded by fetchMessageStatus or
        // syncMessageStatus.
        bindingView.j3.visibility = View.VISIBLE
    }
}

// Calls the API and reacts to the returned error code, switching to the main thread for UI work.
suspend fun MainActivity.fetchMessageCount(
    context: Context, activity: MainActivity, params: JSONObject
): HttpResult<String> {
    var result: HttpResult<String>
    result = try {
        // Any exception from the request is turned into an HttpResult through ErrorMapper and
        // logged, so callers always get a result and check only errorCode.
        ApiClient.getApiService(activity).getUnreadMessageCount(params)
    } catch (ex: Throwable) {
        ErrorMapper.fromThrowable(context, ex).also {
            LogUtils.logWithTag("ApiCaller", ex.message)
        }
    }

    // Handles non-zero codes. 4001, 4002 and 504 are only logged. 400, 500 and -1 run their toast
    // or login redirect on the main thread. 4000 toasts the message only when the Hawk value
    // networkStatus, default 1, equals 1. Any other code toasts result.message when it is
    // non-null.
    if (result.errorCode != 0) when (result.errorCode) {
        4001 -> LogUtils.logWarning("网络连接超时或者网络连接不可达")
        4002 -> LogUtils.error("IO异常")
        400 -> withContext(Dispatchers.Main) {
            paramErrorCoroutine()
        }
        500 -> withContext(Dispatchers.Main) {
            serverErrorCoroutine()
        }
        -1 -> withContext(Dispatchers.Main) {
            loginRedirectCoroutine(context)
        }
        504 -> LogUtils.logWarning("断网中，没有网络缓存")
        4000 -> {
            if (Hawk.get("networkStatus", 1) == 1) {
                withContext(Dispatchers.Main) {
                    resultMessageCoroutine(result)
                }
            }
        }
        else -> {
            //网络返回其他错误信息
            if (result.errorCode != 0) {
                result.message?.run {
                    withContext(Dispatchers.Main) {
                        toastMessageCoroutine(this@run)
                    }
                }
            }
        }
    }
    return result
}

// Gson type token for trade websocket messages carrying Trade2001Bean data.
fun trade2001TypeToken(): TypeToken<TradeWsDataBean<Trade2001Bean>> =
    object : TypeToken<TradeWsDataBean<Trade2001Bean>>() {}

internal suspend inline fun emptyCoroutine() {}

internal suspend fun MainActivity.applyMessageCount(result: HttpResult<String>) {
    // Stores the raw data string in Hawk under messageCount. Y2's badge shows when the data parses
    // to a number above 0: "3" shows it and "0" hides it. Null data leaves the badge unchanged.
    Hawk.put("messageCount", result.data)
    result.data?.apply {
        bindingView.Y2.setUnreadCount(this.toInt() > 0)
    }
}

/**
 * Shown for errorCode 400.
 */
private fun MainActivity.paramErrorCoroutine() {
    ToastUtils.showToast("param error")
}

/**
 * Opens LoginActivity when the login cache is on and its list is null or non-empty, and
 * LoginActivity2 otherwise, the same choice as inside MainActivity. Nothing opens when context is
 * null.
 */
private fun MainActivity.loginRedirectCoroutine(context: Context?) {
    if (LoginState.isLoginCacheEnabled()) {
        val list = LoginCacheStore.getLoginCacheList()
        if (list == null || list.size != 0) {
            context?.startActivity(Intent(context, LoginActivity::class.java))
            return
        }
    }
    context?.startActivity(Intent(context, LoginActivity2::class.java))
}

private fun MainActivity.toastMessageCoroutine(message: String){
    ToastUtils.showToast(message)
}

/**
 * Shows result.message for errorCode 4000.
 */
private fun MainActivity.resultMessageCoroutine(result: HttpResult<*>) {
    ToastUtils.showToast(result.message)
}

/**
 * Shown for errorCode 500.
 */
private fun MainActivity.serverErrorCoroutine() {
    ToastUtils.showToast("server error")
}
