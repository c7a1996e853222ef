/*
 * Lets the user set up to four alert thresholds for one contract (an upper and a lower price, an
 * upper and a lower gain) plus a remark, and saves them through WarningCache. The Intent's type
 * chooses how the page starts: from a saved WarningBean, from a passed ExchangeBean, or empty,
 * waiting for the contract picker's result. A field tap sets editTarget and opens one shared
 * pop-up keyboard. Its callbacks edit one of four StringBuilder buffers and copy it into the
 * matching TextView, and submit reads and checks only those TextViews. Market pushes are cached in
 * MarketDataCache and, throttled to 200 ms, copied into latestPrice and prevClosePrice, which seed
 * empty fields and bound the submitted values.
 */
package dark.trade.order

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.app.WarningCache
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.WarningBean
import com.zdfutures.www.databinding.ActivityPriceWarningBinding
import com.zdfutures.www.event.MarketWsEvent
import com.zdfutures.www.popwindow.KeyboardEditPopWindow
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import com.zdfutures.www.utils.ToastUtils.toPlain
import com.zdfutures.www.utils.WeakHandler
import com.zdfutures.www.webSocket.SpotSocket
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import razerdp.basepopup.BasePopupWindow

/**
 * 价格预警页面。
 *
 * 双模式：
 * - `type=1`：编辑模式，预填合约、价格、涨幅、备注。
 * - `type=2`：新建模式，预填合约与当前价。
 *
 * 行情订阅通过 [SpotSocket] 的 `7`/`8` 指令：[subscribeQuote] 在 onResume 调用，
 * 重新订阅前先由 [unsubscribeQuote] 取消旧订阅。收到 [MarketWsEvent] 后通过
 * [MarketDataCache] 更新并以 200ms 间隔触发 [refreshQuote] 回填价格基准。
 *
 * 价格/涨幅输入框支持弹出自定义键盘 [KeyboardEditPopWindow]，并提供
 * 正负号切换、增减量、输入校验等能力。
 */
class PriceWarningActivity(private val layoutId: Int = R.layout.activity_price_warning) :
    BaseActivity<ActivityPriceWarningBinding>(), View.OnClickListener {

    /** 新建模式或选择合约后的当前合约。 */
    private var exchange: ExchangeBean? = null

    /** 编辑模式时传入的预警记录。 */
    private var warning: WarningBean? = null

    /** 新建（2）/ 编辑（1）模式开关，来自 Intent。 */
    private var editType: Int = 0

    /** 最近一次推送的最新成交价，用于输入框默认值与校验。 */
    private var latestPrice: Double = 0.0

    /** 行情 crt 值，用于涨幅预警输入框默认值与校验。 */
    private var prevClosePrice: Double = 0.0

    /** 防抖：上一次刷新时间（ms）。 */
    private var lastRefreshTime: Long = 0L

    /** 当前合约代码。 */
    private var contractCode: String = ""

    /** 编辑模式时的预警 ID，用于从缓存回写。 */
    private var warnId: String = ""

    /**
     * Handles only MSG_DELAY_SUBSCRIBE, by running subscribeQuote again. subscribeQuote posts that
     * message after 5000 ms while the socket is down, so retries repeat every 5 s until a
     * connection is found or unsubscribeQuote drops the pending message. The handler uses the
     * looper of the thread that builds the activity, or the main looper when that thread has none.
     */
    private var handler: WeakHandler? = WeakHandler(Looper.myLooper() ?: Looper.getMainLooper()) { if (it.what == MSG_DELAY_SUBSCRIBE) subscribeQuote(); false }

    /** 当前活跃的价格/涨幅编辑字段：0=上方价格、1=下方价格、2=上方涨幅、3=下方涨幅。 */
    private var editTarget: Int = 0

    /**
     * Created on first use: the first field tap or the first time the remark gains focus, since
     * both read it. One instance serves all four fields, and editTarget decides which buffer its
     * callbacks touch.
     */
    private val keyboard: KeyboardEditPopWindow by lazy { createKeyboard() }
    /**
     * Built once and reused, because removeCallbacks in onMarketWsEvent can only cancel a pending
     * refresh when it gets the same Runnable instance that was posted.
     */
    private val refreshTask: Runnable by lazy { createRefreshTask() }

    // 用于键盘输入的数据存储
    val upPriceInput = StringBuilder()
    /**
     * Each buffer mirrors its TextView. Every keyboard callback edits the buffer and then writes
     * it into the view, so changes to the buffer logic must keep that last write.
     */
    val downPriceInput = StringBuilder()
    val upGainInput = StringBuilder()
    val downGainInput = StringBuilder()

    var currentIndex = 0
    var lastIndex = 0

    // 是否已订阅WebSocket行情
    private var isSubscribed = false

    // 订阅的品种代码
    private var subscribedCode = ""

    /**
     * 创建自定义键盘并绑定关闭与按键回调。
     */
    private fun createKeyboard(): KeyboardEditPopWindow {
        // Both listeners read editTarget at the moment they fire, so they always act on the field
        // selected last, not the one that opened the pop-up.
        val popup = KeyboardEditPopWindow(this)
        popup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                // Only the field selected when the pop-up closes is reset here. When the user
                // switches fields while the pop-up stays open, onClick resets the other fields
                // itself.
                when (editTarget) {
                    0 -> bindingView.layoutUpPrice.setBackgroundResource(R.drawable.bg_warning_input_normal)
                    1 -> bindingView.layoutDownPrice.setBackgroundResource(R.drawable.bg_warning_input_normal)
                    2 -> bindingView.layoutUpGain.setBackgroundResource(R.drawable.bg_warning_input_normal)
                    3 -> bindingView.layoutDownGain.setBackgroundResource(R.drawable.bg_warning_input_normal)
                }
            }
        })
        // editTarget picks the field in every callback: 0 and 1 are the prices, which step by the
        // exchange tick, and 2 and 3 are the gains, which step by 0.01.
        popup.setKeyboardListener(object : KeyboardEditPopWindow.KeyboardListener {
            /**
             * 点击小键盘数字
             * @param text 小键盘数字
             */
            override fun appendDigit(text: String) {
                // The price branches need a cached exchange under contractCode + "0". When the lookup
                // returns null, their key presses change nothing; the gain fields never
                // read the exchange.
                when (editTarget) {
                    0 -> {
                        // Price precision comes from the cached exchange. With precisions 2 and
                        // buffer "3250.5", pressing 7 gives "3250.57". A further digit is dropped
                        // because the fraction already has 2 digits.
                        val exchangeBean = ExchangeCache.getExchangeBean("${contractCode}0")
                        // A dot is refused on an empty buffer, when the contract allows no
                        // decimals, or when the buffer already has a dot. Splitting "3250.5" on
                        // "." gives 2 parts, which marks the dot already there.
                        if (text == "." && (upPriceInput.isEmpty() || (exchangeBean != null && exchangeBean.precisions == 0) || upPriceInput.split(
                                "."
                            ).size == 2)
                        ) {
                            return
                        }
                        exchangeBean?.let { exchange ->
                            val parts = upPriceInput.split(".")
                            if (parts.size == 2) {
                                if (parts[1].length < exchange.precisions) {
                                    upPriceInput.append(text)
                                    bindingView.tvUpPrice.setText(upPriceInput.toString())
                                }
                            } else {
                                // A lone leading zero is replaced by the next digit, so "0" then 5
                                // gives "5". "0" then "." keeps the zero and gives "0.".
                                if (upPriceInput.length == 1 && upPriceInput.toString() == "0" && text != ".") {
                                    upPriceInput.setLength(0)
                                }
                                upPriceInput.append(text)
                                bindingView.tvUpPrice.setText(upPriceInput.toString())
                            }
                        }
                    }

                    1 -> {
                        // Same rules as the upper price, applied to downPriceInput and
                        // tvDownPrice.
                        val exchangeBean = ExchangeCache.getExchangeBean("${contractCode}0")
                        if (text == "." && (downPriceInput.isEmpty() || (exchangeBean != null && exchangeBean.precisions == 0) || downPriceInput.split(
                                "."
                            ).size == 2)
                        ) {
                            return
                        }
                        exchangeBean?.let { exchange ->
                            val parts = downPriceInput.split(".")
                            if (parts.size == 2) {
                                if (parts[1].length < exchange.precisions) {
                                    downPriceInput.append(text)
                                    bindingView.tvDownPrice.setText(downPriceInput.toString())
                                }
                            } else {
                                if (downPriceInput.length == 1 && downPriceInput.toString() == "0" && text != ".") {
                                    downPriceInput.setLength(0)
                                }
                                downPriceInput.append(text)
                                bindingView.tvDownPrice.setText(downPriceInput.toString())
                            }
                        }
                    }

                    // Gains use a fixed limit of 2 decimals and need no exchange. For example,
                    // "1.2" then 5 gives "1.25", and a third decimal is dropped. A dot is still
                    // refused on an empty buffer or when one is already present.
                    2 -> {
                        // 点击小键盘上的数字
                        if (text == "." && (upGainInput.isEmpty() || upGainInput.split(".").size == 2)) {
                            return
                        }
                        run {
                            val parts = upGainInput.split(".")
                            if (parts.size == 2) {
                                if (parts[1].length < 2) {
                                    upGainInput.append(text)
                                    bindingView.tvUpGain.setText(upGainInput.toString())
                                }
                            } else {
                                if (upGainInput.length == 1 && upGainInput.toString() == "0" && text != ".") {
                                    upGainInput.setLength(0)
                                }
                                upGainInput.append(text)
                                bindingView.tvUpGain.setText(upGainInput.toString())
                            }
                        }
                    }

                    // Mirror of the upper gain, applied to downGainInput and tvDownGain, including
                    // the leading-zero replacement.
                    3 -> {
                        // 点击小键盘上的数字
                        if (text == "." && (downGainInput.isEmpty() || downGainInput.split(".").size == 2)) {
                            return
                        }
                        run {
                            val parts = downGainInput.split(".")
                            if (parts.size == 2) {
                                if (parts[1].length < 2) {
                                    downGainInput.append(text)
                                    bindingView.tvDownGain.setText(downGainInput.toString())
                                }
                            } else {
                                if (downGainInput.length == 1 && downGainInput.toString() == "0" && text != ".") {
                                    downGainInput.setLength(0)
                                }
                                downGainInput.append(text)
                                bindingView.tvDownGain.setText(downGainInput.toString())
                            }
                        }
                    }
                }
            }


            /**
             * 点击小键盘上的 +
             */
            @SuppressLint("SetTextI18n")
            override fun onIncrement() {
                // Steps the selected value up by one tick for prices and by 0.01 for gains. When
                // no exchange is cached, the price buffers stay as they are, and the last line of
                // the branch still rewrites the view from the buffer.
                when (editTarget) {
                    0 -> {
                        ExchangeCache.getExchangeBean("${contractCode}0")?.let { exchange ->
                            if (upPriceInput.isEmpty()) {
                                // An empty buffer is seeded instead of stepped. In edit mode, a
                                // non-zero saved price is stepped from the saved value, while a
                                // saved 0.0 makes the first press copy latestPrice without a step.
                                // In create mode, the first press gives latestPrice plus one tick,
                                // e.g. 3250.0 + 0.5 = 3250.5, formatted to the quote's py digits,
                                // or 2 when no quote is cached.
                                if (editType == TYPE_EDIT) {
                                    if (warning?.warningUpPrice != 0.0) {
                                        upPriceInput.append(((warning?.warningUpPrice?:0.0) + exchange.tickSize.toDouble()).formatDecimal(MarketDataCache.getMarketData(contractCode)?.data?.py?:2))
                                        bindingView.tvUpPrice.setText(upPriceInput.toString())
                                    } else {
                                        upPriceInput.append(latestPrice.formatDecimal(MarketDataCache.getMarketData(contractCode)?.data?.py?:2))
                                        bindingView.tvUpPrice.setText(upPriceInput.toString())
                                    }
                                } else {
                                    upPriceInput.append((latestPrice + exchange.tickSize.toDouble()).formatDecimal(MarketDataCache.getMarketData(contractCode)?.data?.py?:2))
                                    bindingView.tvUpPrice.setText(upPriceInput.toString())
                                }
                            } else {
                                // A filled buffer is parsed, stepped and rewritten. For example,
                                // typed "3250" with tick 0.5 becomes 3250.5, formatted to py
                                // places.
                                val value = upPriceInput.toString().toDouble() + exchange.tickSize.toDouble()
                                upPriceInput.setLength(0)
                                upPriceInput.append(value.formatDecimal(MarketDataCache.getMarketData(contractCode)?.data?.py?:2))
                            }
                        }
                        // Runs even when the exchange lookup returned null, so view and buffer
                        // always match after a press.
                        bindingView.tvUpPrice.setText(upPriceInput.toString())
                    }

                    1 -> {
                        // Same seeding and stepping as the upper price, on downPriceInput. The
                        // create-mode seed here also adds one tick to latestPrice.
                        ExchangeCache.getExchangeBean("${contractCode}0")?.let { exchange ->
                            if (downPriceInput.isEmpty()) {
                                if (editType == TYPE_EDIT) {
                                    if (warning?.warningDownPrice != 0.0) {
                                        downPriceInput.append(((warning?.warningDownPrice?:0.0) + exchange.tickSize.toDouble()).formatDecimal(MarketDataCache.getMarketData(contractCode)?.data?.py?:2))
                                        bindingView.tvDownPrice.setText(downPriceInput.toString())
                                    } else {
                                        downPriceInput.append(latestPrice.formatDecimal(MarketDataCache.getMarketData(contractCode)?.data?.py?:2))
                                        bindingView.tvDownPrice.setText(downPriceInput.toString())
                                    }
                                } else {
                                    downPriceInput.append((latestPrice + exchange.tickSize.toDouble()).formatDecimal(MarketDataCache.getMarketData(contractCode)?.data?.py?:2))
                                    bindingView.tvDownPrice.setText(downPriceInput.toString())
                                }
                            } else {
                                val value = downPriceInput.toString().toDouble() + exchange.tickSize.toDouble()
                                downPriceInput.setLength(0)
                                downPriceInput.append(value.formatDecimal(MarketDataCache.getMarketData(contractCode)?.data?.py?:2))
                            }
                        }
                        bindingView.tvDownPrice.setText(downPriceInput.toString())
                    }

                    2 -> {
                        run {
                            if (upGainInput.isEmpty()) {
                                if (editType == TYPE_EDIT) {
                                    if (warning?.warningUpGain != 0.0) {
                                        // A saved non-zero gain is stepped by 0.01 and formatted
                                        // with 2 digits, as the
                                        // latestPrice/prevClosePrice paths always use 2 digits.
                                        upGainInput.append(((warning?.warningUpGain?:0.0) + 0.01).formatDecimal(2))
                                        bindingView.tvUpGain.setText(upGainInput.toString())
                                    } else {
                                        // A saved 0.0 gain makes the first press on an empty
                                        // buffer copy prevClosePrice at 2 digits, without a step.
                                        upGainInput.append(prevClosePrice.formatDecimal(2))
                                        bindingView.tvUpGain.setText(upGainInput.toString())
                                    }
                                } else {
                                    // In create mode, the first press on an empty gain gives
                                    // prevClosePrice + 0.01, so 1.20 becomes 1.21.
                                    upGainInput.append((prevClosePrice + 0.01).formatDecimal(2))
                                    bindingView.tvUpGain.setText(upGainInput.toString())
                                }
                            } else {
                                val value = (upGainInput.toString().toDoubleOrNull() ?: 0.0) + 0.01
                                upGainInput.setLength(0)
                                upGainInput.append(value.formatDecimal(2))
                            }
                        }
                        bindingView.tvUpGain.setText(upGainInput.toString())
                    }

                    3 -> {
                        run {
                            if (downGainInput.isEmpty()) {
                                if (editType == TYPE_EDIT) {
                                    if (warning?.warningDownGain != 0.0) {
                                        downGainInput.append(((warning?.warningDownGain?:0.0) + 0.01).formatDecimal(2))
                                        bindingView.tvDownGain.setText(downGainInput.toString())
                                    } else {
                                        downGainInput.append(prevClosePrice.formatDecimal(2))
                                        bindingView.tvDownGain.setText(downGainInput.toString())
                                    }
                                } else {
                                    downGainInput.append((prevClosePrice + 0.01).formatDecimal(2))
                                    bindingView.tvDownGain.setText(downGainInput.toString())
                                }
                            } else {
                                // Same step as the upper gain, applied to the lower gain buffer;
                                // unparseable text again counts as 0.0.
                                val value = (downGainInput.toString().toDoubleOrNull() ?: 0.0) + 0.01
                                downGainInput.setLength(0)
                                downGainInput.append(value.formatDecimal(2))
                            }
                        }
                        bindingView.tvDownGain.setText(downGainInput.toString())
                    }
                }
            }

            /**
             * 在键盘上切换 + / -
             */
            override fun onToggleSign() {
                // 根据当前标签页处理不同的正负号切换
                if (editTarget == 2) { // 涨幅预警
                    // An empty gain is first seeded with prevClosePrice at 2 digits, so the toggle
                    // has a number to act on. Price fields (targets 0 and 1) ignore the toggle
                    // entirely.
                    if (upGainInput.isEmpty()) {
                        upGainInput.append(prevClosePrice.formatDecimal(2))
                    }
                    if (upGainInput.isNotEmpty()) {
                        val currentText = upGainInput.toString()
                        // Removing the first character drops a leading minus: "-1.25" becomes
                        // "1.25", and "1.25" becomes "-1.25" through the insert at index 0.
                        if (currentText.contains("-")) {
                            upGainInput.replace(0, 1, "")
                        } else {
                            upGainInput.insert(0, "-")
                        }
                        bindingView.tvUpGain.setText(upGainInput.toString())
                    }
                } else if (editTarget == 3) {
                    // Same seed-then-toggle sequence for the lower gain buffer and tvDownGain.
                    if (downGainInput.isEmpty()) {
                        downGainInput.append(prevClosePrice.formatDecimal(2))
                    }
                    if (downGainInput.isNotEmpty()) {
                        val currentText = downGainInput.toString()
                        if (currentText.contains("-")) {
                            downGainInput.replace(0, 1, "")
                        } else {
                            downGainInput.insert(0, "-")
                        }
                        bindingView.tvDownGain.setText(downGainInput.toString())
                    }
                }
            }

            /**
             * 点击小键盘上的 -
             */
            override fun onDecrement() {
                // Mirrors onIncrement with the step subtracted. The seeding rules are the same, so
                // in create mode the first press on an empty price gives latestPrice minus one
                // tick, e.g. 3250.0 - 0.5 = 3249.5.
                when (editTarget) {
                    0 -> {
                        ExchangeCache.getExchangeBean("${contractCode}0")?.let { exchange ->
                            if (upPriceInput.isEmpty()) {
                                if (editType == TYPE_EDIT) {
                                    if (warning?.warningUpPrice != 0.0) {
                                        upPriceInput.append(
                                            ((warning?.warningUpPrice
                                                ?: 0.0) - exchange.tickSize.toDouble()).formatDecimal(
                                                MarketDataCache.getMarketData(
                                                    contractCode
                                                )?.data?.py ?: 2
                                            )
                                        )
                                        bindingView.tvUpPrice.setText(upPriceInput.toString())
                                    } else {
                                        upPriceInput.append(
                                            latestPrice.formatDecimal(
                                                MarketDataCache.getMarketData(
                                                    contractCode
                                                )?.data?.py ?: 2
                                            )
                                        )
                                        bindingView.tvUpPrice.setText(upPriceInput.toString())
                                    }
                                } else {
                                    upPriceInput.append(
                                        (latestPrice - exchange.tickSize.toDouble()).formatDecimal(
                                            MarketDataCache.getMarketData(
                                                contractCode
                                            )?.data?.py ?: 2
                                        )
                                    )
                                    bindingView.tvUpPrice.setText(upPriceInput.toString())
                                }
                            } else {
                                val value = upPriceInput.toString().toDouble()
                                // Only a value of zero or more is stepped down. Once the buffer
                                // holds a negative value, further presses leave it unchanged.
                                if (value >= 0) {
                                    val newValue = value - exchange.tickSize.toDouble()
                                    upPriceInput.setLength(0)
                                    upPriceInput.append(
                                        newValue.formatDecimal(
                                            MarketDataCache.getMarketData(
                                                contractCode
                                            )?.data?.py ?: 2
                                        )
                                    )
                                }
                            }
                        }
                        bindingView.tvUpPrice.setText(upPriceInput.toString())
                    }

                    1 -> {
                        ExchangeCache.getExchangeBean("${contractCode}0")?.let { exchange ->
                            if (downPriceInput.isEmpty()) {
                                if (editType == TYPE_EDIT) {
                                    if (warning?.warningDownPrice != 0.0) {
                                        downPriceInput.append(
                                            ((warning?.warningDownPrice
                                                ?: 0.0) - exchange.tickSize.toDouble()).formatDecimal(
                                                MarketDataCache.getMarketData(
                                                    contractCode
                                                )?.data?.py ?: 2
                                            )
                                        )
                                        bindingView.tvDownPrice.setText(downPriceInput.toString())
                                    } else {
                                        downPriceInput.append(
                                            latestPrice.formatDecimal(
                                                MarketDataCache.getMarketData(
                                                    contractCode
                                                )?.data?.py ?: 2
                                            )
                                        )
                                        bindingView.tvDownPrice.setText(downPriceInput.toString())
                                    }

                                } else {
                                    downPriceInput.append(
                                        (latestPrice - exchange.tickSize.toDouble()).formatDecimal(
                                            MarketDataCache.getMarketData(
                                                contractCode
                                            )?.data?.py ?: 2
                                        )
                                    )
                                    bindingView.tvDownPrice.setText(downPriceInput.toString())
                                }
                            } else {
                                val value = downPriceInput.toString().toDouble()
                                // Same zero-or-more condition for the lower price buffer.
                                if (value >= 0) {
                                    val newValue = value - exchange.tickSize.toDouble()
                                    downPriceInput.setLength(0)
                                    downPriceInput.append(
                                        newValue.formatDecimal(
                                            MarketDataCache.getMarketData(
                                                contractCode
                                            )?.data?.py ?: 2
                                        )
                                    )
                                }
                            }
                        }
                        bindingView.tvDownPrice.setText(downPriceInput.toString())
                    }

                    2 -> {
                        run {
                            if (upGainInput.isEmpty()) {
                                if (editType == TYPE_EDIT) {
                                    if (warning?.warningUpGain != 0.0) {
                                        upGainInput.append(((warning?.warningUpGain?:0.0) - 0.01).formatDecimal(2))
                                        bindingView.tvUpGain.setText(upGainInput.toString())
                                    } else {
                                        upGainInput.append(prevClosePrice.formatDecimal(2))
                                        bindingView.tvUpGain.setText(upGainInput.toString())
                                    }
                                } else {
                                    upGainInput.append((prevClosePrice - 0.01).formatDecimal(2))
                                    bindingView.tvUpGain.setText(upGainInput.toString())
                                }
                            } else {
                                // Gains have no such floor, so stepping down can cross zero: 0.0 -
                                // 0.01 gives -0.01 before formatting.
                                val value = (upGainInput.toString().toDoubleOrNull() ?: 0.0) - 0.01
                                upGainInput.setLength(0)
                                upGainInput.append(value.formatDecimal(2))
                            }
                        }
                        bindingView.tvUpGain.setText(upGainInput.toString())
                    }

                    3 -> {
                        run {
                            if (downGainInput.isEmpty()) {
                                if (editType == TYPE_EDIT) {
                                    if (warning?.warningDownGain != 0.0) {
                                        downGainInput.append(((warning?.warningDownGain?:0.0) - 0.01).formatDecimal(2))
                                        bindingView.tvDownGain.setText(downGainInput.toString())
                                    } else {
                                        downGainInput.append(prevClosePrice.formatDecimal(2))
                                        bindingView.tvDownGain.setText(downGainInput.toString())
                                    }
                                } else {
                                    downGainInput.append((prevClosePrice - 0.01).formatDecimal(2))
                                    bindingView.tvDownGain.setText(downGainInput.toString())
                                }
                            } else {
                                val value = (downGainInput.toString().toDoubleOrNull() ?: 0.0) - 0.01
                                downGainInput.setLength(0)
                                downGainInput.append(value.formatDecimal(2))
                            }
                        }
                        bindingView.tvDownGain.setText(downGainInput.toString())
                    }
                }
            }


            /**
             * 点击小键盘删除
             */
            override fun onBackspace() {
                // Drops the last character of the selected buffer and ignores an empty one. For
                // example, "-1.2" goes to "-1.", then "-1", then "-", and the submit handlers
                // later clear that lone sign.
                when (editTarget) {
                    0 -> {
                        if (upPriceInput.isEmpty()) return
                        upPriceInput.deleteCharAt(upPriceInput.length - 1)
                        bindingView.tvUpPrice.setText(upPriceInput.toString())
                    }

                    1 -> {
                        if (downPriceInput.isEmpty()) return
                        downPriceInput.deleteCharAt(downPriceInput.length - 1)
                        bindingView.tvDownPrice.setText(downPriceInput.toString())
                    }

                    2 -> {
                        if (upGainInput.isEmpty()) return
                        upGainInput.deleteCharAt(upGainInput.length - 1)
                        bindingView.tvUpGain.setText(upGainInput.toString())
                    }

                    3 -> {
                        if (downGainInput.isEmpty()) return
                        downGainInput.deleteCharAt(downGainInput.length - 1)
                        bindingView.tvDownGain.setText(downGainInput.toString())
                    }
                }
            }

            // Nothing to do here. The closed field's background is reset by the pop-up's own
            // dismiss listener set above.
            override fun dismiss() = Unit
        })
        return popup
    }

    /**
     * The single Runnable that onMarketWsEvent posts and removes. The lazy refreshTask property
     * holds the instance made here.
     */
    private fun createRefreshTask(): Runnable = Runnable { refreshQuote() }

    /**
     * 从行情缓存刷新最新价与 crt 基准
     */
    private fun refreshQuote() {
        // 从 MarketDataCache 获取当前合约的行情数据
        MarketDataCache.getMarketData(contractCode)?.data?.let { marketData ->
            latestPrice = marketData.lp
            prevClosePrice = marketData.crt.toPlain().toDouble()
        }
    }

    /**
     * Acts only when focus is gained; losing focus changes nothing here. The field taps in onClick
     * clear the remark's focus and reset its background. Dismissing the keyboard also fires its
     * dismiss listener, which resets the field named by editTarget.
     */
    private fun onRemarkFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            // 备注输入框获得焦点时，收起自定义键盘
            if (keyboard.isShowing()) {
                keyboard.dismiss()
                bindingView.layoutUpPrice.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutUpPrice.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutDownGain.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutUpGain.setBackgroundResource(R.drawable.bg_warning_input_normal)
            }
            bindingView.layoutRemark.setBackgroundResource(R.drawable.bg_warning_input_selected) // 设置焦点输入框背景
        }
    }

    /**
     * Called from onResume and from the delayed handler message. Unsubscribing first sends "8" for
     * any earlier code and cancels a pending retry, so this page holds at most one subscribed
     * code. A blank contractCode sends nothing and leaves isSubscribed false.
     */
    private fun subscribeQuote() {
        if (SpotSocket.getInstance().webSocket.get()) {
            LogUtils.info("----webSocket：已连接")
            // 先取消之前的订阅
            unsubscribeQuote()

            // 订阅新的行情
            subscribedCode = contractCode
            if (subscribedCode.isNotBlank()) {
                SpotSocket.getInstance().wsLoadContactQuote("7", subscribedCode)
                isSubscribed = true
            }
        } else {
            LogUtils.info("----webSocket:未连接，延迟订阅")
            // While the socket reports no connection, retries after 5000 ms through the handler,
            // which calls this method again.
            handler?.sendEmptyMessageDelayed(MSG_DELAY_SUBSCRIBE, 5000)
        }
    }

    /**
     * Cancels any pending retry first, so a paused page is not resubscribed by a late message.
     * Then it sends "8" for the code last sent with "7", if there is one, and forgets it.
     */
    private fun unsubscribeQuote() {
        handler?.removeMessages(MSG_DELAY_SUBSCRIBE)
        if (subscribedCode.isNotBlank()) {
            SpotSocket.getInstance().wsLoadContactQuote("8", subscribedCode)
            subscribedCode = ""
            isSubscribed = false
        }
    }

    /**
     * EventBus invokes this on the main thread for every market push. Each quote with a non-blank
     * cd is cached, whichever contract it belongs to, but only pushes for contractCode schedule
     * refreshQuote.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMarketWsEvent(data: MarketWsEvent?) {
        // Events are ignored while no contract is set: exchange is set in create mode or after a
        // contract is picked, warning in edit mode.
        if (exchange == null && warning == null) return
        val bean = data?.webSocketBean ?: return
        val cd = bean.data?.cd
        if (!cd.isNullOrBlank()) {
            MarketDataCache.putMarketData(cd, bean)
        }
        if (bean.data?.cd == contractCode) {
            // Throttle with a trailing update. If more than 200 ms have passed since the last
            // immediate refresh, a refresh is posted at once and the time is stamped. Otherwise
            // any pending delayed refresh is replaced by one 200 ms later. Pushes at 0, 50 and 120
            // ms therefore refresh at 0 and about 320 ms.
            if (System.currentTimeMillis() - lastRefreshTime > 200) {
                lastRefreshTime = System.currentTimeMillis()
                // Posting through the view's queue runs refreshQuote after this handler returns
                // rather than inside it.
                bindingView.tvUpPrice.post(refreshTask)
            } else {
                bindingView.tvUpPrice.removeCallbacks(refreshTask)
                bindingView.tvUpPrice.postDelayed(refreshTask, 200L)
            }
        }
    }

    override fun initData() {}

    override fun getLayoutRes(): Int = layoutId

    /**
     * Types other than 1 and 2 set no contract here and do not hide the contract picker row, so
     * contractCode stays empty until onActivityResult supplies one.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // 获取传递过来的参数
        val extras = intentExtras
        // A missing "type" reads as 0, which matches neither mode.
        editType = extras.getInt("type", 0)

        if (editType == TYPE_EDIT) {
            // 编辑模式
            warning = extras.getSerializable("bean") as WarningBean
            // Both modes hide the picker row and the top submit button and show the bottom bar, so
            // tv_submit is the save path here. The cast above requires a WarningBean under "bean"
            // when type is 1.
            bindingView.layoutContractSelect.visibility = View.GONE
            bindingView.tvTopSubmit.visibility = View.GONE
            bindingView.layoutBottom.visibility = View.VISIBLE

            warning?.let { data ->
                contractCode = data.contractCode ?: ""
                // tv_submit uses this id to find the record to update in the current account's
                // list.
                warnId = data.warnId?:""
                // The quote baseline is taken from the cache only. If no quote has arrived for
                // this contract yet, latestPrice and prevClosePrice stay 0.0 until one does.
                MarketDataCache.getMarketData(data.contractCode?:"")?.data?.let { marketData ->
                    latestPrice = marketData.lp
                    prevClosePrice = marketData.crt.toPlain().toDouble()
                }
                bindingView.tvTitle.text = getString(R.string.edit_price_warning) + " - ${data.name}"
                // Every saved value is shown, 0.0 included, as Double text such as "3250.0". The
                // buffers below get only non-zero values. An unset threshold therefore shows "0.0"
                // with an empty buffer, and the first digit typed replaces that display.
                bindingView.tvUpPrice.setText(data.warningUpPrice.toString())
                bindingView.tvDownPrice.setText(data.warningDownPrice.toString())
                bindingView.tvUpGain.setText(data.warningUpGain.toString())
                bindingView.tvDownGain.setText(data.warningDownGain.toString())
                if (data.warningUpPrice != 0.0) upPriceInput.append(data.warningUpPrice.toString())
                if (data.warningDownPrice != 0.0) downPriceInput.append(data.warningDownPrice.toString())
                if (data.warningUpGain != 0.0) upGainInput.append(data.warningUpGain.toString())
                if (data.warningDownGain != 0.0) downGainInput.append(data.warningDownGain.toString())
                bindingView.etRemark.setText(data.remark)
            }
        } else if (editType == TYPE_CREATE) {
            // 新增模式
            exchange = extras.getSerializable("bean") as ExchangeBean
            // Create mode requires an ExchangeBean under "bean". Its contractCode, any cached
            // quote for it, and its contractName in the title set up the page.
            bindingView.layoutContractSelect.visibility = View.GONE
            bindingView.tvTopSubmit.visibility = View.GONE
            bindingView.layoutBottom.visibility = View.VISIBLE

            exchange?.let { data ->
                contractCode = data.contractCode?:""
                bindingView.tvTitle.text = getString(R.string.add_price_warning) + " - ${data.contractName}"
                MarketDataCache.getMarketData(data.contractCode?:"")?.data?.let { marketData ->
                    latestPrice = marketData.lp
                    prevClosePrice = marketData.crt.toPlain().toDouble()
                    latestPrice = marketData.lp

                }
            }
        }

        // The activity is the one click listener for these views and dispatches on view id in
        // onClick.
        bindingView.layoutContractSelect.setOnClickListener(this)
        bindingView.layoutUpPrice.setOnClickListener(this)
        bindingView.layoutDownPrice.setOnClickListener(this)
        bindingView.layoutUpGain.setOnClickListener(this)
        bindingView.layoutDownGain.setOnClickListener(this)
        bindingView.tvTopSubmit.setOnClickListener(this)
        bindingView.ivBack.setOnClickListener(this)
        bindingView.tvSubmit.setOnClickListener(this)

        // 备注输入框焦点监听
        bindingView.etRemark.setOnFocusChangeListener { v, hasFocus ->
            onRemarkFocusChanged(v, hasFocus)
        }
    }

    override fun network(state: Int) { /* 无网络监听 */
    }

    /**
     * The result is matched on resultCode rather than requestCode. onResume runs after this, so
     * the new contractCode gets subscribed there; the old one was unsubscribed in onPause.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result with RESULT_CONTRACT_SELECT and non-null data replaces the contract: exchange,
        // contractCode, the shown name and, if a quote is cached, both baselines. On API 33 and
        // above the typed getSerializableExtra is used. Older versions use a safe cast, and a
        // mismatch sets exchange to null and skips the rest.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_CONTRACT_SELECT && data != null) {
            exchange = if (Build.VERSION.SDK_INT >= 33) {
                data.getSerializableExtra("bean", ExchangeBean::class.java)
            } else {
                data.getSerializableExtra("bean") as? ExchangeBean
            }
            exchange?.let {
                contractCode = it.contractCode?:""
                bindingView.tvContractName.text = it.contractName
                MarketDataCache.getMarketData(it.contractCode?:"")?.data?.let { marketData ->
                    latestPrice = marketData.lp
                    prevClosePrice = marketData.crt.toPlain().toDouble()
                }
            }
        }
    }

    /**
     * Dispatches on view id. The four field taps select a target and open the keyboard, the four
     * clear buttons empty a buffer and its view, and the two submit buttons check and save before
     * finishing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_contract_select -> {
                val bundle = Bundle()
                // Opens the contract picker with type 3. The chosen contract comes back through
                // onActivityResult.
                bundle.putInt("type", 3)
                baseStartActivityForResult(
                    ContractSelectActivity::class.java,
                    bundle,
                    REQ_CONTRACT_SELECT
                )
            }

            R.id.layout_up_price -> {
                // 点击预警价1（上方）
                editTarget = 0
                // The hint shows the cached exchange's tickSize, looked up with the same
                // contractCode plus "0" key as the keyboard callbacks.
                keyboard.setHintText(getString(R.string.keyboard_step_hint, ExchangeCache.getExchangeBean("${contractCode}0")?.tickSize))
                keyboard.setKeyboardType(2)
                // An empty field is seeded with the raw Double text of latestPrice, for example
                // "3250.0", not formatted to py. Later digits then follow the precision rules in
                // appendDigit.
                if (bindingView.tvUpPrice.text.isEmpty()) {
                    bindingView.tvUpPrice.setText(latestPrice.toString())
                    upPriceInput.append(latestPrice)
                }
                // The keyboard stays open when moving between fields, so the other fields'
                // selected backgrounds are reset here and not by the dismiss listener.
                if (!keyboard.isShowing()) keyboard.showPopupWindow()
                bindingView.layoutDownPrice.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutUpGain.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutDownGain.setBackgroundResource(R.drawable.bg_warning_input_normal)
                // The remark loses focus and its highlight, so only the tapped field appears
                // selected.
                bindingView.etRemark.clearFocus()
                bindingView.layoutRemark.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutUpPrice.setBackgroundResource(R.drawable.bg_warning_input_selected)
            }

            R.id.layout_down_price -> { // 点击预警价2（下方）
                editTarget = 1
                keyboard.setHintText(getString(R.string.keyboard_step_hint, ExchangeCache.getExchangeBean("${contractCode}0")?.tickSize))
                keyboard.setKeyboardType(2)
                if (bindingView.tvDownPrice.text.isEmpty()) {
                    bindingView.tvDownPrice.setText(latestPrice.toString())
                    downPriceInput.append(latestPrice)
                }
                if (!keyboard.isShowing()) keyboard.showPopupWindow()
                bindingView.layoutUpPrice.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutUpGain.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutDownGain.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.etRemark.clearFocus()
                bindingView.layoutRemark.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutDownPrice.setBackgroundResource(R.drawable.bg_warning_input_selected)
            }

            R.id.layout_up_gain -> { // 点击涨幅预警1（上方）
                editTarget = 2
                keyboard.setHintText(getString(R.string.keyboard_step_hint, "0.01"))
                keyboard.setKeyboardType(5)
                // An empty gain view is seeded with prevClosePrice as raw Double text, for example
                // "1.2", and the buffer gets the same text. Later keys then follow the 2-decimal
                // limit.
                if (bindingView.tvUpGain.text.isEmpty()) {
                    bindingView.tvUpGain.setText(prevClosePrice.toString())
                    upGainInput.append(prevClosePrice)
                }
                if (!keyboard.isShowing()) keyboard.showPopupWindow()
                bindingView.layoutUpPrice.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutDownPrice.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutDownGain.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.etRemark.clearFocus()
                bindingView.layoutRemark.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutUpGain.setBackgroundResource(R.drawable.bg_warning_input_selected)
            }

            R.id.layout_down_gain -> { // 点击涨幅预警2（下方）
                editTarget = 3
                keyboard.setHintText(getString(R.string.keyboard_step_hint, "0.01"))
                keyboard.setKeyboardType(5)
                if (bindingView.tvDownGain.text.isEmpty()) {
                    bindingView.tvDownGain.setText(prevClosePrice.toString())
                    downGainInput.append(prevClosePrice)
                }
                if (!keyboard.isShowing()) keyboard.showPopupWindow()
                bindingView.layoutUpPrice.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutDownPrice.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutUpGain.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.etRemark.clearFocus()
                bindingView.layoutRemark.setBackgroundResource(R.drawable.bg_warning_input_normal)
                bindingView.layoutDownGain.setBackgroundResource(R.drawable.bg_warning_input_selected)
            }

            R.id.iv_up_price_clear -> { // 点击预警价1清空按钮
                upPriceInput.setLength(0)
                // Passing the now-empty StringBuilder clears the view text, so view and buffer are
                // both empty.
                bindingView.tvUpPrice.setText(upPriceInput)
            }

            R.id.iv_down_price_clear -> { // 点击预警价2清空按钮
                downPriceInput.setLength(0)
                bindingView.tvDownPrice.setText(downPriceInput)
            }

            R.id.iv_up_gain_clear -> { // 点击涨幅预警1清空按钮
                upGainInput.setLength(0)
                bindingView.tvUpGain.setText(upGainInput)
            }

            R.id.iv_down_gain_clear -> { // 点击涨幅预警2清空按钮
                downGainInput.setLength(0)
                bindingView.tvDownGain.setText(downGainInput)
            }

            // Always builds a new record with an id made from "warning_" and the current time,
            // whatever editType is. Both typed modes set this button to GONE.
            R.id.tv_top_submit -> { // 点击提交
                // A gain deleted down to its sign counts as empty.
                if (bindingView.tvUpGain.text.toString() == "-") bindingView.tvUpGain.setText("")
                if (bindingView.tvDownGain.text.toString() == "-") bindingView.tvDownGain.setText("")
                // Price checks use latestPrice. With latestPrice 3250, an upper value of 3250 is
                // refused and 3250.5 passes; a lower value of 3250 is refused and 3249.5 passes. A
                // value of 0 skips its check, in line with 0.0 meaning unset when saved.
                if (bindingView.tvUpPrice.text.isNotEmpty() && bindingView.tvUpPrice.text.toString().toDouble() != 0.0 && bindingView.tvUpPrice.text.toString().toDouble() <= latestPrice) {
                    ToastUtils.showToast(getString(R.string.warning_up_price_error))
                    return
                }
                if (bindingView.tvDownPrice.text.isNotEmpty() && bindingView.tvDownPrice.text.toString().toDouble() != 0.0 && bindingView.tvDownPrice.text.toString().toDouble() >= latestPrice) {
                    ToastUtils.showToast(getString(R.string.warning_down_price_error))
                    return
                }
                // 检查涨幅预警
                if (bindingView.tvUpGain.text.isNotEmpty() && bindingView.tvUpGain.text.toString().toDouble() != 0.0 && bindingView.tvUpGain.text.toString().toDouble() <= prevClosePrice) {
                    ToastUtils.showToast(getString(R.string.warning_up_gain_error))
                    return
                }
                // Gains are checked the same way against prevClosePrice. With a baseline of 1.20,
                // an upper 1.20 is refused and 1.21 passes, while a lower 1.20 is refused and 1.19
                // passes.
                if (bindingView.tvDownGain.text.isNotEmpty() && bindingView.tvDownGain.text.toString().toDouble() != 0.0 && bindingView.tvDownGain.text.toString().toDouble() >= prevClosePrice) {
                    ToastUtils.showToast(getString(R.string.warning_down_gain_error))
                    return
                }
                // 检查是否有数据可以提交
                if ((bindingView.tvUpPrice.text.isEmpty() && bindingView.tvDownPrice.text.isEmpty() && bindingView.tvUpGain.text.isEmpty() && bindingView.tvDownGain.text.isEmpty())) {
                    // Only all four views being empty counts as nothing set. A view showing "0.0"
                    // counts as filled.
                    ToastUtils.showToast(getString(R.string.warning_condition_empty))
                    return
                }
                // Empty views save as 0.0, the same unset marker the edit form reads back. The
                // constructor gets warning?.name, and the apply block then replaces the name with
                // exchange?.contractName.
                val newWarning = WarningBean(
                    "warning_${System.currentTimeMillis()}",
                    contractCode,
                    warning?.name
                ).apply {
                    warningUpPrice =
                        if (bindingView.tvUpPrice.text.toString().isNullOrEmpty()) 0.0 else bindingView.tvUpPrice.text.toString().toDouble()
                    warningDownPrice =
                        if (bindingView.tvDownPrice.text.toString().isNullOrEmpty()) 0.0 else bindingView.tvDownPrice.text.toString().toDouble()
                    warningUpGain =
                        if (bindingView.tvUpGain.text.toString().isNullOrEmpty()) 0.0 else bindingView.tvUpGain.text.toString().toDouble()
                    warningDownGain =
                        if (bindingView.tvDownGain.text.toString().isNullOrEmpty()) 0.0 else bindingView.tvDownGain.text.toString().toDouble()
                    remark = bindingView.etRemark.text.toString()
                    contractCode = this@PriceWarningActivity.contractCode
                    name = exchange?.contractName
                }
                // Stored under the fresh time-based warnId built above.
                WarningCache.saveWarning(newWarning.warnId, newWarning)
                finish()
            }

            R.id.iv_back -> { // 点击返回按钮
                finish()
            }

            // The checks before saving are the same as in tv_top_submit. After them, edit mode
            // updates the cached record and create mode saves a new one.
            R.id.tv_submit -> { // 点击提交按钮
                // A gain deleted down to its sign counts as empty.
                if (bindingView.tvUpGain.text.toString() == "-") bindingView.tvUpGain.setText("")
                if (bindingView.tvDownGain.text.toString() == "-") bindingView.tvDownGain.setText("")
                // 检查预警价：不能小于最新价格（上方）/不能大于最新价格（下方）
                if (bindingView.tvUpPrice.text.isNotEmpty() && bindingView.tvUpPrice.text.toString()
                        .toDouble() != 0.0 && bindingView.tvUpPrice.text.toString()
                        .toDouble() <= latestPrice
                ) {
                    ToastUtils.showToast(getString(R.string.warning_up_price_error))
                    return
                }
                if (bindingView.tvDownPrice.text.isNotEmpty() && bindingView.tvDownPrice.text.toString()
                        .toDouble() != 0.0 && bindingView.tvDownPrice.text.toString()
                        .toDouble() >= latestPrice
                ) {
                    ToastUtils.showToast(getString(R.string.warning_down_price_error))
                    return
                }
                // 检查涨幅预警
                if (bindingView.tvUpGain.text.isNotEmpty() && bindingView.tvUpGain.text.toString()
                        .toDouble() != 0.0 && bindingView.tvUpGain.text.toString()
                        .toDouble() <= prevClosePrice
                ) {
                    ToastUtils.showToast(getString(R.string.warning_up_gain_error))
                    return
                }
                if (bindingView.tvDownGain.text.isNotEmpty() && bindingView.tvDownGain.text.toString()
                        .toDouble() != 0.0 && bindingView.tvDownGain.text.toString()
                        .toDouble() >= prevClosePrice
                ) {
                    ToastUtils.showToast(getString(R.string.warning_down_gain_error))
                    return
                }
                // 检查是否有数据可以提交
                if ((bindingView.tvUpPrice.text.isEmpty() && bindingView.tvDownPrice.text.isEmpty() && bindingView.tvUpGain.text.isEmpty() && bindingView.tvDownGain.text.isEmpty())) {
                    ToastUtils.showToast(getString(R.string.warning_condition_empty))
                    return
                }

                // 根据页面类型执行不同的提交逻辑
                if (editType != TYPE_CREATE) {
                    // 编辑模式 - 更新现有预警
                    val existing = WarningCache.getWarnings(LoginCacheStore.currentAccountKey()).find { it.warnId == warnId }
                    // The record is looked up in the current account's list by the warnId read in
                    // initView and changed in place, keeping its id. Its contractCode comes from
                    // this page, and its name from the WarningBean passed in.
                    existing?.apply {
                        warningUpPrice =
                            if (bindingView.tvUpPrice.text.toString().isNullOrEmpty()) 0.0 else bindingView.tvUpPrice.text.toString().toDouble()
                        warningDownPrice =
                            if (bindingView.tvDownPrice.text.toString().isNullOrEmpty()) 0.0 else bindingView.tvDownPrice.text.toString().toDouble()
                        warningUpGain =
                            if (bindingView.tvUpGain.text.toString().isNullOrEmpty()) 0.0 else bindingView.tvUpGain.text.toString().toDouble()
                        warningDownGain =
                            if (bindingView.tvDownGain.text.toString().isNullOrEmpty()) 0.0 else bindingView.tvDownGain.text.toString().toDouble()
                        remark = bindingView.etRemark.text.toString()
                        contractCode = this@PriceWarningActivity.contractCode
                        name = warning?.name
                    }
                    WarningCache.saveWarning(existing?.warnId.toString(), existing)
                } else {
                    // 新增模式 - 创建新预警
                    val newWarning = WarningBean(
                        "warning_${System.currentTimeMillis()}",
                        contractCode,
                        warning?.name
                    ).apply {
                        warningUpPrice =
                            if (bindingView.tvUpPrice.text.toString().isNullOrEmpty()) 0.0 else bindingView.tvUpPrice.text.toString().toDouble()
                        warningDownPrice =
                            if (bindingView.tvDownPrice.text.toString().isNullOrEmpty()) 0.0 else bindingView.tvDownPrice.text.toString().toDouble()
                        warningUpGain =
                            if (bindingView.tvUpGain.text.toString().isNullOrEmpty()) 0.0 else bindingView.tvUpGain.text.toString().toDouble()
                        warningDownGain =
                            if (bindingView.tvDownGain.text.toString().isNullOrEmpty()) 0.0 else bindingView.tvDownGain.text.toString().toDouble()
                        remark = bindingView.etRemark.text.toString()
                        contractCode = this@PriceWarningActivity.contractCode
                        name = exchange?.contractName
                    }
                    // Create mode stores under a fresh time-based id, with the name taken from the
                    // passed ExchangeBean.
                    WarningCache.saveWarning(newWarning.warnId, newWarning)
                }
                // Reached only after a save; every failed check returns before this line.
                finish()
            }
        }
    }

    /**
     * Paired with onPause, so the quote subscription and any pending retry exist only while the
     * page is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        subscribeQuote()
    }

    override fun onPause() {
        super.onPause()
        unsubscribeQuote()
    }

    /**
     * MSG_DELAY_SUBSCRIBE is the handler message for the retry. REQ_CONTRACT_SELECT is the request
     * code given to the picker, and RESULT_CONTRACT_SELECT is the result code onActivityResult
     * accepts. TYPE_EDIT and TYPE_CREATE are the values of the Intent's "type".
     */
    private companion object {
        private const val MSG_DELAY_SUBSCRIBE = 2
        private const val REQ_CONTRACT_SELECT = 444
        private const val TYPE_EDIT = 1
        private const val TYPE_CREATE = 2
        private const val RESULT_CONTRACT_SELECT = 222
    }

}

/**
 * A file-private shorthand so the keyboard steps can call formatDecimal on a Double. Prices pass
 * py from the cached quote, or 2 when none is cached; gains always pass 2.
 */
private fun Double.formatDecimal(digits: Int): String = ToastUtils.formatDecimal(this, digits)
