/*
 * Turns keypad callbacks into edits of the trade order activity's volume and price buffers, and
 * copies each result into the condition popup's input fields. appendDigit, onBackspace,
 * onIncrement and onDecrement each branch on activity.tabIndex, change that tab's StringBuilder,
 * then write its text to the matching view. Typing on a price tab reads the decimal precision from
 * ExchangeCache, under contractCode with "0" appended. Stepping a price tab reads the tick size
 * from the same entry and the display decimals from MarketDataCache. The three mode callbacks,
 * plus typing and stepping on tabs 1 and 2, all write activity.tradeMode, so the last of these
 * actions decides the mode. The listener keeps no state of its own, so tabIndex must be set on the
 * activity before a key arrives, or the edit lands in another tab's buffer.
 */
package dark.trade.order

import android.annotation.SuppressLint
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.popwindow.KeyboardEditPopWindow.KeyboardListener
import com.zdfutures.www.utils.ToastUtils

/**
 * Routes keypad events into one of five StringBuilders owned by the activity, chosen by tabIndex:
 * 0 volume, 1 trigger price, 2 order price, 3 stop profit, 4 stop loss. The buffers are edited in
 * place and each edit is copied to the matching field in conditionPopWindow.
 */
class KeypadInputListener(private val activity: TradeOrderActivity) : KeyboardListener {

    /**
     * The mode labels are written into orderPrice, the same field tab 2 edits. orderPriceBuffer is
     * left untouched, so the next order-price keystroke replaces the label with the buffer's
     * contents.
     */
    override fun onMarketPrice() {
        // Mode 0 goes with the market-price label written below. A later keystroke or step on tab
        // 2 switches tradeMode to 4 and replaces the label with the buffer text.
        activity.tradeMode = 0
        activity.conditionPopWindow.getBinding().orderPriceInput.text = activity.getString(R.string.trade_mode_zero)
    }

    /**
     * Nothing is reset here: the buffers, tradeMode and the displayed text all stay as they were
     * when the keypad closes.
     */
    override fun dismiss() {

    }

    /**
     * Mode 2 goes with its label in the order-price field. As with onMarketPrice, orderPriceBuffer
     * keeps its digits behind the label.
     */
    override fun onOverPrice() {
        activity.tradeMode = 2
        activity.conditionPopWindow.getBinding().orderPriceInput.text = activity.getString(R.string.trade_mode_two)
    }

    /**
     * key is appended exactly as given, and only "." gets special handling, on the price tabs. A
     * tabIndex outside 0 to 4 matches no branch, so the key is dropped silently.
     */
    override fun appendDigit(key: String) {
        when (activity.tabIndex) {
            0 -> {
                // Caps the volume at five characters: once the buffer holds five digits, further
                // keys are ignored. This keeps the value within Int range for the toInt calls here
                // and in the step methods.
                if (activity.volumeBuffer.length < 5) {
                    // A lone "0" is cleared before appending so the count has no leading zero: "0"
                    // then "7" gives "7", while "7" then "0" gives "70".
                    if (activity.volumeBuffer.length == 1) {
                        val numValue = activity.volumeBuffer.toString().toInt()
                        if (numValue == 0) {
                            activity.volumeBuffer.setLength(0)
                        }
                    }
                    activity.volumeBuffer.append(key)
                    // The field is refreshed only when a key was accepted; a key past the cap
                    // leaves both the buffer and the field unchanged.
                    activity.conditionPopWindow.getBinding().volumeInput.setText(
                        activity.volumeBuffer.toString()
                    )
                }
            }

            1 -> {
                // tradeMode is set before the checks below, so a rejected "." or a missing
                // exchange entry still leaves the mode at 1.
                activity.tradeMode = 1
                // A decimal point is refused on an empty buffer and when one is already present.
                // Splitting on "." yields two parts once a dot exists, even a trailing one: "12."
                // splits into "12" and "".
                if(key == "."){
                    if(activity.triggerPriceBuffer.isEmpty())
                        return
                    if(activity.triggerPriceBuffer.split(".").size == 2)
                        return
                }
                // Exchange settings are looked up under the contract code with "0" appended.
                // Without an entry the key is dropped, the buffer stays as it was and the field is
                // not touched.
                val exchangeBean = ExchangeCache.getExchangeBean(activity.contractCode + "0") ?: return

                val sb = activity.triggerPriceBuffer
                // Fewer than two parts means there is no dot yet, so the key extends the integer
                // part. Otherwise parts[1] is the fractional part, whose length is checked against
                // precisions.
                val parts = sb.split(".")
                if (parts.size != 2) {

                    // 处理开头的0
                    if (sb.length == 1 && sb.toString().toInt() == 0 && key != ".") {
                        // Only a lone "0" followed by a digit is cleared: "0" then "5" gives "5",
                        // while "0" then "." keeps the zero and gives "0.".
                        sb.setLength(0)
                    }

                    // 添加新字符
                    sb.append(key)
                    // The integer part has no length limit here, unlike the fractional part below.
                    activity.conditionPopWindow.getBinding().triggerPriceInput.setText(sb.toString())
                } else {
                    // 小数部分限制
                    if (parts[1].length < exchangeBean.precisions) {
                        // With precisions 2, "12.3" accepts "4" and becomes "12.34", and every
                        // further digit is ignored. With precisions 0, the dot is accepted but no
                        // digit after it.
                        sb.append(key)
                        activity.conditionPopWindow.getBinding().triggerPriceInput.setText(sb.toString())
                    }
                }
            }

            2 -> {
                // Editing the order-price tab selects mode 4, overriding whatever onMarketPrice,
                // onLimitPrice or onOverPrice set.
                activity.tradeMode = 4
                if(key == "."){
                    if(activity.orderPriceBuffer.isEmpty())
                        return
                    if(activity.orderPriceBuffer.split(".").size == 2)
                        return
                }
                // Same lookup and acceptance rules as the trigger tab, applied to orderPriceBuffer
                // and shown in orderPriceInput.
                val exchangeBean = ExchangeCache.getExchangeBean(activity.contractCode + "0") ?: return

                val sb = activity.orderPriceBuffer
                val parts = sb.split(".")
                if (parts.size != 2) {

                    // 处理开头的0
                    if (sb.length == 1 && sb.toString().toInt() == 0 && key != ".") {
                        sb.setLength(0)
                    }

                    // 添加新字符
                    sb.append(key)
                    // Writing the buffer here also replaces any mode label that onMarketPrice,
                    // onLimitPrice or onOverPrice left in this field.
                    activity.conditionPopWindow.getBinding().orderPriceInput.setText(sb.toString())
                } else {
                    // 小数部分限制
                    if (parts[1].length < exchangeBean.precisions) {
                        sb.append(key)
                        activity.conditionPopWindow.getBinding().orderPriceInput.setText(sb.toString())
                    }
                }
            }

            // Stop-profit and stop-loss editing follow the same rules as the trigger price but
            // leave tradeMode unchanged.
            3 -> {
                if(key == "."){
                    if(activity.stopProfitBuffer.isEmpty())
                        return
                    if(activity.stopProfitBuffer.split(".").size == 2)
                        return
                }
                // A missing exchange entry drops the key on this tab as well, and stopProfitBuffer
                // keeps its text.
                val exchangeBean = ExchangeCache.getExchangeBean(activity.contractCode + "0") ?: return

                val sb = activity.stopProfitBuffer
                val parts = sb.split(".")
                if (parts.size != 2) {

                    // 处理开头的0
                    if (sb.length == 1 && sb.toString().toInt() == 0 && key != ".") {
                        sb.setLength(0)
                    }

                    // 添加新字符
                    sb.append(key)
                    activity.conditionPopWindow.getBinding().stopProfitInput.setText(sb.toString())
                } else {
                    // 小数部分限制
                    if (parts[1].length < exchangeBean.precisions) {
                        sb.append(key)
                        activity.conditionPopWindow.getBinding().stopProfitInput.setText(sb.toString())
                    }
                }
            }

            // Stop-loss typing writes stopLossBuffer and stopLossInput under the same dot,
            // leading-zero and precision rules.
            4 -> {
                if(key == "."){
                    if(activity.stopLossBuffer.isEmpty())
                        return
                    if(activity.stopLossBuffer.split(".").size == 2)
                        return
                }
                val exchangeBean = ExchangeCache.getExchangeBean(activity.contractCode + "0") ?: return

                val sb = activity.stopLossBuffer
                val parts = sb.split(".")
                if (parts.size != 2) {

                    // 处理开头的0
                    if (sb.length == 1 && sb.toString().toInt() == 0 && key != ".") {
                        sb.setLength(0)
                    }

                    // 添加新字符
                    sb.append(key)
                    activity.conditionPopWindow.getBinding().stopLossInput.setText(sb.toString())
                } else {
                    // 小数部分限制
                    if (parts[1].length < exchangeBean.precisions) {
                        sb.append(key)
                        activity.conditionPopWindow.getBinding().stopLossInput.setText(sb.toString())
                    }
                }
            }
        }
    }

    /**
     * Steps the active tab's value down, by one for volume and by the exchange tick size for
     * prices, and then writes the result back to that tab's field.
     */
    override fun onDecrement() {
        when (activity.tabIndex) {
            0 -> {
                // An empty volume is treated as "0", and the result is floored at 0 so the count
                // never goes negative: "3" becomes "2", and "0" stays "0".
                if(activity.volumeBuffer.isEmpty())
                    activity.volumeBuffer.append("0")
                val value = if (activity.volumeBuffer.isNotEmpty()) {
                    val numValue = activity.volumeBuffer.toString().toInt()
                    if (numValue == 0) 0 else numValue - 1
                } else 0
                activity.volumeBuffer.setLength(0) // 清空 StringBuilder
                activity.volumeBuffer.append(value)
                // The field is rewritten even when the value stayed at 0, so an empty field shows
                // "0" after a decrement.
                activity.conditionPopWindow.getBinding().volumeInput.text = activity.volumeBuffer.toString()
            }

            1 -> {
                // Stepping the trigger price sets mode 1 even when no exchange entry is found and
                // the buffer is left unchanged.
                activity.tradeMode = 1
                val exchangeBean = ExchangeCache.getExchangeBean(activity.contractCode + "0")
                if (exchangeBean != null) {
                    val sb = activity.triggerPriceBuffer
                    // An empty buffer is seeded from the last price and stepped below, rounded to the
                    // market's py decimals, or 2 when no market data exists. For example, last
                    // price 100, tick 0.5 and py 2 give "99.50".
                    if (sb.isEmpty()) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice,
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().triggerPriceInput.setText(sb.toString())
                    }
                    // After seeding, input holds either the newly formatted last price or the
                    // user's text. A value typed with a trailing dot, such as "12.", still parses
                    // as 12.0.
                    val input = sb.toString()
                    val value = input.toDoubleOrNull()
                    if (value == null) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice - exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().triggerPriceInput.setText(sb.toString())
                    } else {
                        // The buffer is rebuilt from the parsed value. With tick 0.5, "12.3"
                        // becomes 11.8 formatted with the py decimal count, and exactly "0.5"
                        // steps down to zero.
                        sb.setLength(0)
                        if (value >= exchangeBean.tickSize.toDouble()) {
                            sb.append(ToastUtils.formatDecimal(
                                input.toDouble() - exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            ))
                        }else{
                            sb.append(0.0)
                        }
                    }
                }
                // The field is refreshed from the buffer even when no exchange entry was found, so
                // it matches triggerPriceBuffer after every step.
                activity.conditionPopWindow.getBinding().triggerPriceInput.text = activity.triggerPriceBuffer.toString()
            }

            2 -> {
                // As with order-price typing, a step here selects mode 4 before the exchange
                // lookup, so the mode changes even when no entry exists.
                activity.tradeMode = 4
                val exchangeBean = ExchangeCache.getExchangeBean(activity.contractCode + "0")
                if (exchangeBean != null) {
                    val sb = activity.orderPriceBuffer
                    if (sb.isEmpty()) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice,
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().orderPriceInput.setText(sb.toString())
                    }
                    val input = sb.toString()
                    val value = input.toDoubleOrNull()
                    if (value == null) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice - exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().orderPriceInput.setText(sb.toString())
                    } else {
                        sb.setLength(0)
                        // Same floor as the trigger tab: with tick 0.5, "0.3" becomes "0.0" and
                        // "1.2" becomes 0.7 formatted with py decimals.
                        if (value >= exchangeBean.tickSize.toDouble()) {
                            sb.append(ToastUtils.formatDecimal(
                                input.toDouble() - exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            ))
                        }else{
                            sb.append(0.0)
                        }
                    }
                }
                // This also replaces any mode label shown in orderPriceInput with the stepped
                // buffer.
                activity.conditionPopWindow.getBinding().orderPriceInput.text = activity.orderPriceBuffer.toString()
            }

            3 -> {
                // Stepping stop profit down keeps tradeMode as it was.
                val exchangeBean = ExchangeCache.getExchangeBean(activity.contractCode + "0")
                if (exchangeBean != null) {
                    val sb = activity.stopProfitBuffer
                    if (sb.isEmpty()) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice,
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().stopProfitInput.setText(sb.toString())
                    }
                    val input = sb.toString()
                    val value = input.toDoubleOrNull()
                    if (value == null) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice - exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().stopProfitInput.setText(sb.toString())
                    } else {
                        sb.setLength(0)
                        // For example, with last price 100 and tick 0.5, "0.3" falls below one
                        // tick, so the buffer becomes "100.0" through Double.toString rather than
                        // a formatted price.
                        if (value >= exchangeBean.tickSize.toDouble()) {
                            sb.append(ToastUtils.formatDecimal(
                                input.toDouble() - exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            ))
                        }else{
                            // Unlike tabs 1 and 2, values below one tick here reset to the
                            // last price instead of zero. The last price is appended through
                            // Double.toString, unformatted.
                            sb.append(activity.lastPrice)
                        }
                    }
                }
                activity.conditionPopWindow.getBinding().stopProfitInput.text = activity.stopProfitBuffer.toString()
            }

            4 -> {
                // Stop-loss stepping mirrors stop profit, including the reset to the unformatted
                // last price once the value is below one tick.
                val exchangeBean = ExchangeCache.getExchangeBean(activity.contractCode + "0")
                if (exchangeBean != null) {
                    val sb = activity.stopLossBuffer
                    if (sb.isEmpty()) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice,
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().stopLossInput.setText(sb.toString())
                    }
                    val input = sb.toString()
                    val value = input.toDoubleOrNull()
                    if (value == null) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice - exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().stopLossInput.setText(sb.toString())
                    } else {
                        sb.setLength(0)
                        if (value >= exchangeBean.tickSize.toDouble()) {
                            sb.append(ToastUtils.formatDecimal(
                                input.toDouble() - exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            ))
                        }else{
                            sb.append(activity.lastPrice)
                        }
                    }
                }
                activity.conditionPopWindow.getBinding().stopLossInput.text = activity.stopLossBuffer.toString()
            }
        }
    }

    /**
     * Mode 1 goes with this label. Typing and stepping on trigger tab 1 set the same value 1.
     */
    override fun onLimitPrice() {
        activity.tradeMode = 1
        activity.conditionPopWindow.getBinding().orderPriceInput.text = activity.getString(R.string.trade_mode_one)
    }

    /**
     * Suppresses Android lint's SetTextI18n warning for the text assigned from the buffers below.
     */
    @SuppressLint("SetTextI18n")
    override fun onIncrement() {
        // Steps the active tab's value up, by one for volume and by one tick for prices. Increment
        // has no five-digit cap, so "99999" becomes "100000", after which appendDigit accepts no
        // more volume digits.
        when (activity.tabIndex) {
            0 -> {
                // An empty volume counts as 0, so the first increment shows "1".
                if(activity.volumeBuffer.isEmpty())
                    activity.volumeBuffer.append("0")
                val value = if (activity.volumeBuffer.isNotEmpty()) {
                    activity.volumeBuffer.toString().toInt() + 1
                } else 0
                activity.volumeBuffer.setLength(0) // 清空 StringBuilder
                activity.volumeBuffer.append(value)
                if (activity.volumeBuffer.isEmpty()) {
                    activity.volumeBuffer.append("1")
                } else {
                    activity.conditionPopWindow.getBinding().volumeInput.text = activity.volumeBuffer.toString()
                }
            }

            1 -> {
                // Mode 1 is set before the lookup, so it applies even when the buffer cannot be
                // stepped.
                activity.tradeMode = 1
                val exchangeBean = ExchangeCache.getExchangeBean(activity.contractCode + "0")
                if (exchangeBean != null) {
                    val sb = activity.triggerPriceBuffer
                    // An empty buffer is seeded from the last price and stepped below, rounded to py
                    // decimals, or 2 without market data.
                    if (sb.isEmpty()) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice,
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().triggerPriceInput.setText(sb.toString())
                    }
                    // When the buffer started empty, input is the formatted last price, so the
                    // first step shows one tick above it.
                    val input = sb.toString()
                    val value = input.toDoubleOrNull()
                    if (value == null) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice + exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().triggerPriceInput.setText(sb.toString())
                    } else {
                        // There is no upper bound: with tick 0.5, "12.3" becomes 12.8, formatted
                        // with py decimals (2 without market data).
                        sb.setLength(0)
                        sb.append(
                            ToastUtils.formatDecimal(
                                input.toDouble() + exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                    }
                }
                activity.conditionPopWindow.getBinding().triggerPriceInput.text = activity.triggerPriceBuffer.toString()
            }

            2 -> {
                // Stepping the order-price tab also selects mode 4.
                activity.tradeMode = 4
                // Without an exchange entry the buffer is untouched, but the mode is already 4 and
                // the field is rewritten below.
                val exchangeBean = ExchangeCache.getExchangeBean(activity.contractCode + "0")
                if (exchangeBean != null) {
                    val sb = activity.orderPriceBuffer
                    if (sb.isEmpty()) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice,
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().orderPriceInput.setText(sb.toString())
                    }
                    val input = sb.toString()
                    val value = input.toDoubleOrNull()
                    if (value == null) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice + exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().orderPriceInput.setText(sb.toString())
                    } else {
                        // Same stepping as the trigger tab. The result replaces any mode label
                        // when orderPriceInput is refreshed below.
                        sb.setLength(0)
                        sb.append(
                            ToastUtils.formatDecimal(
                                input.toDouble() + exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                    }
                }
                // The refresh runs on every path, so the field always ends showing
                // orderPriceBuffer, empty or not.
                activity.conditionPopWindow.getBinding().orderPriceInput.text = activity.orderPriceBuffer.toString()
            }

            3 -> {
                // Stop-profit and stop-loss stepping leave tradeMode unchanged.
                val exchangeBean = ExchangeCache.getExchangeBean(activity.contractCode + "0")
                if (exchangeBean != null) {
                    val sb = activity.stopProfitBuffer
                    if (sb.isEmpty()) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice,
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().stopProfitInput.setText(sb.toString())
                    }
                    val input = sb.toString()
                    val value = input.toDoubleOrNull()
                    if (value == null) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice + exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().stopProfitInput.setText(sb.toString())
                    } else {
                        // For example, with last price 100, "0" or "0.00" parses to 0.0 and
                        // becomes the formatted 100, while "5" with tick 0.5 becomes 5.5.
                        sb.setLength(0)
                        // 输入为 0 时从最新价开始
                        sb.append(
                            ToastUtils.formatDecimal(
                                if (value == 0.0) activity.lastPrice else input.toDouble() + exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                    }
                }
                activity.conditionPopWindow.getBinding().stopProfitInput.text = activity.stopProfitBuffer.toString()
            }

            4 -> {
                // Stop-loss stepping up follows stop profit, including the jump from zero to the
                // last price.
                val exchangeBean = ExchangeCache.getExchangeBean(activity.contractCode + "0")
                if (exchangeBean != null) {
                    val sb = activity.stopLossBuffer
                    if (sb.isEmpty()) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice,
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().stopLossInput.setText(sb.toString())
                    }
                    val input = sb.toString()
                    val value = input.toDoubleOrNull()
                    if (value == null) {
                        sb.append(
                            ToastUtils.formatDecimal(
                                activity.lastPrice + exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                        activity.conditionPopWindow.getBinding().stopLossInput.setText(sb.toString())
                    } else {
                        sb.setLength(0)
                        // 输入为 0 时从最新价开始
                        sb.append(
                            ToastUtils.formatDecimal(
                                if (value == 0.0) activity.lastPrice else input.toDouble() + exchangeBean.tickSize.toDouble(),
                                MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py ?: 2
                            )
                        )
                    }
                }
                // The field is refreshed from stopLossBuffer whether or not a step happened.
                activity.conditionPopWindow.getBinding().stopLossInput.text = activity.stopLossBuffer.toString()
            }
        }
    }

    /**
     * Removes the last character of the active tab's buffer. Backspace never changes tradeMode,
     * and a tab outside 0 to 4 is ignored.
     */
    override fun onBackspace() {
        when (activity.tabIndex) {
            0 -> {
                // An empty volume buffer shows "0" but stays empty; the next digit or step treats
                // it as zero anyway.
                if (activity.volumeBuffer.isEmpty()) {
                    activity.conditionPopWindow.getBinding().volumeInput.text = "0"
                    return
                }
                // Deleting the only digit leaves both the buffer and the field empty, unlike the
                // empty-buffer branch above, which shows "0".
                activity.volumeBuffer.deleteCharAt(activity.volumeBuffer.length - 1)
                activity.conditionPopWindow.getBinding().volumeInput.text = activity.volumeBuffer.toString()
            }

            1 -> {
                // An empty price buffer returns at once, with no field update.
                if (activity.triggerPriceBuffer.isEmpty()) return
                val input = activity.triggerPriceBuffer.toString()
                // Deletion happens only while the text parses as a number. "12." parses, so its
                // dot can be removed, leaving "12".
                if (input.toDoubleOrNull() != null) {
                    activity.triggerPriceBuffer.deleteCharAt(activity.triggerPriceBuffer.length - 1)
                    activity.conditionPopWindow.getBinding().triggerPriceInput.setText(activity.triggerPriceBuffer.toString())
                }
            }

            2 -> {
                if (activity.orderPriceBuffer.isEmpty()) return
                val input = activity.orderPriceBuffer.toString()
                // When a deletion happens here, the field shows the shortened buffer, replacing
                // any mode label in orderPriceInput.
                if (input.toDoubleOrNull() != null) {
                    activity.orderPriceBuffer.deleteCharAt(activity.orderPriceBuffer.length - 1)
                    activity.conditionPopWindow.getBinding().orderPriceInput.setText(activity.orderPriceBuffer.toString())
                }
            }

            3 -> {
                // Stop profit and stop loss use the same rule: delete only while the text parses,
                // then copy the shortened buffer to the field.
                if (activity.stopProfitBuffer.isEmpty()) return
                val input = activity.stopProfitBuffer.toString()
                if (input.toDoubleOrNull() != null) {
                    activity.stopProfitBuffer.deleteCharAt(activity.stopProfitBuffer.length - 1)
                    activity.conditionPopWindow.getBinding().stopProfitInput.setText(activity.stopProfitBuffer.toString())
                }
            }

            4 -> {
                if (activity.stopLossBuffer.isEmpty()) return
                val input = activity.stopLossBuffer.toString()
                // Deleting the last remaining digit leaves an empty buffer, which the next step
                // seeds again from the last price.
                if (input.toDoubleOrNull() != null) {
                    activity.stopLossBuffer.deleteCharAt(activity.stopLossBuffer.length - 1)
                    activity.conditionPopWindow.getBinding().stopLossInput.setText(activity.stopLossBuffer.toString())
                }
            }
        }
    }
}
