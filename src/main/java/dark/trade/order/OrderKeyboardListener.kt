/*
 * Turns presses on a custom keypad into edits of five text buffers on TradeOrderActivity2, picked
 * by activity.tabIndex: 0 edits amountBuffer, 1 triggerPriceBuffer, 2 orderPriceBuffer, 3
 * stopProfitBuffer and 4 stopLossBuffer, and any other index is ignored. Each handler changes the
 * chosen StringBuilder in place and then copies it into the matching field of conditionPopWindow's
 * binding, so the buffer holds the value and the field mirrors it. Price steps use tickSize from
 * the ExchangeCache entry looked up by the contract code with "0" appended, and decimals from
 * MarketDataCache's py or exchange.precisions. Tabs 1 and 2 also write activity.orderMode, as the
 * three price-mode buttons do, so the last of these calls decides the mode.
 */
package dark.trade.order

import android.annotation.SuppressLint
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.popwindow.KeyboardEditPopWindow.KeyboardListener
import com.zdfutures.www.utils.ToastUtils

/**
 * A keyboard listener for the order activity.
 */
class OrderKeyboardListener(private val activity: TradeOrderActivity2) : KeyboardListener {

    /**
     * Closing the keypad changes nothing: the buffers, orderMode and the shown fields keep their
     * values, so reopening continues from the same text.
     */
    override fun dismiss() {

    }

    /**
     * Steps the active tab's value down by one unit on tab 0 or by one tick on the price tabs,
     * then shows the buffer in that tab's field. An empty price buffer is seeded from a market or
     * order price before any stepping, so the first press already yields a usable price. On every
     * price tab, a missing exchange entry leaves the buffer as it is and only redisplays it.
     */
    override fun onDecrement() {
        when (activity.tabIndex) {
            0 -> {
                // An empty amount counts as 0, so the toInt parse below never sees an empty
                // string.
                if (activity.amountBuffer.isEmpty()) {
                    activity.amountBuffer.append("0")
                }
                if (activity.amountBuffer.isNotEmpty()) {
                    // Zero is the floor: "0" stays "0" while "12" becomes "11". Clearing and
                    // appending rewrites the same StringBuilder the activity reads, rather than
                    // replacing it.
                    val amount = activity.amountBuffer.toString().toInt()
                    activity.amountBuffer.setLength(0)
                    activity.amountBuffer.append(if (amount == 0) "0" else amount.minus(1).toString())
                } else {
                    activity.amountBuffer.append("0")
                }
                // volumeInput mirrors the buffer after every step, including the floor case.
                activity.conditionPopWindow.getBinding().volumeInput.text = activity.amountBuffer.toString()
            }

            1 -> {
                // Stepping or typing on tab 1 always sets orderMode to 1, the same value
                // onLimitPrice sets.
                activity.orderMode = 1
                // The exchange entry supplies tickSize, the size of one price step. When it is
                // missing, the trigger buffer is left untouched and only redisplayed by the copy
                // at the end of this branch.
                val exchange =
                    ExchangeCache.getExchangeBean("${activity.contractCode}0")
                if (exchange != null) {
                    // An empty field is seeded one tick below a base price. The base is lastPrice
                    // when editMode is 0 and editTriggerPrice otherwise. With lastPrice 3500.0 and
                    // a 0.2 tick the seed is 3499.8, formatted with the market data's py decimals,
                    // or 2 when those are missing.
                    if (activity.triggerPriceBuffer.isEmpty() && activity.editMode == 0) {
                        activity.triggerPriceBuffer.also {
                            it.append(
                                ToastUtils.formatDecimal(
                                    (activity.lastPrice - exchange.tickSize.toDouble()),
                                    MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                        activity.conditionPopWindow.getBinding().triggerPriceInput.text =
                            activity.triggerPriceBuffer.toString()
                    } else if (activity.triggerPriceBuffer.isEmpty() && activity.editMode != 0) {
                        activity.triggerPriceBuffer.also {
                            it.append(
                                ToastUtils.formatDecimal(
                                    (activity.editTriggerPrice - exchange.tickSize.toDouble()),
                                    MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                        activity.conditionPopWindow.getBinding().triggerPriceInput.text =
                            activity.triggerPriceBuffer.toString()
                    } else {
                        if (activity.triggerPriceBuffer.toString().toDoubleOrNull() == null) {
                            activity.triggerPriceBuffer.also {
                                it.append(
                                    ToastUtils.formatDecimal(
                                        (activity.lastPrice - exchange.tickSize.toDouble()),
                                        MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                            ?: 2
                                    )
                                )
                            }
                            activity.conditionPopWindow.getBinding().triggerPriceInput.text =
                                activity.triggerPriceBuffer.toString()
                        } else {
                            // Stepping down only happens while the value is at least one tick, so
                            // the trigger price does not go below zero. For example, "3500.0" with
                            // a 0.2 tick and py 1 becomes "3499.8", while "0.1" with the same tick
                            // falls to the else branch.
                            val old = activity.triggerPriceBuffer.toString().toDouble()
                            if (old >= exchange.tickSize.toDouble()) {
                                val stepped = old - exchange.tickSize.toDouble()
                                activity.triggerPriceBuffer.setLength(0)
                                activity.triggerPriceBuffer.also {
                                    it.append(
                                        ToastUtils.formatDecimal(
                                            stepped,
                                            MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                                ?: 2
                                        )
                                    )
                                }
                            } else {
                                activity.triggerPriceBuffer.setLength(0)
                                // Appending the Double writes "0.0" as it stands, not formatted to
                                // py decimals, as the floor for values under one tick.
                                activity.triggerPriceBuffer.append(0.0)
                            }
                        }
                    }
                }
                // This final copy covers the stepping branch, which does not update the field
                // itself, and the case where no exchange entry was found.
                activity.conditionPopWindow.getBinding().triggerPriceInput.text =
                    activity.triggerPriceBuffer.toString()
            }

            2 -> {
                // Stepping or typing on tab 2 always sets orderMode to 4, replacing whatever
                // onMarketPrice, onOverPrice or onLimitPrice chose.
                activity.orderMode = 4
                // Tab 2 needs the same exchange entry for its tick. Without it, orderPriceBuffer
                // keeps its text and is only shown again at the end of this branch.
                val exchange =
                    ExchangeCache.getExchangeBean("${activity.contractCode}0")
                if (exchange != null) {
                    // The seeding follows tab 1, except that for a nonzero editMode the base is
                    // the selected order's price, or 0.0 when no order is selected.
                    if (activity.orderPriceBuffer.isEmpty() && activity.editMode == 0) {
                        activity.orderPriceBuffer.also {
                            it.append(
                                ToastUtils.formatDecimal(
                                    (activity.lastPrice - exchange.tickSize.toDouble()),
                                    MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                        activity.conditionPopWindow.getBinding().orderPriceInput.text =
                            activity.orderPriceBuffer.toString()
                    } else if (activity.orderPriceBuffer.isEmpty() && activity.editMode != 0) {
                        // selectedOrder is optional here. With no selected order the base is 0.0,
                        // so the seed is 0.0 minus one tick before formatting.
                        val orderPrice = activity.selectedOrder?.orderPrice ?: 0.0
                        activity.orderPriceBuffer.also {
                            it.append(
                                ToastUtils.formatDecimal(
                                    (orderPrice - exchange.tickSize.toDouble()),
                                    MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                        activity.conditionPopWindow.getBinding().orderPriceInput.text =
                            activity.orderPriceBuffer.toString()
                    } else {
                        // For text that does not parse as a number, the base is chosen by editMode
                        // just as in the empty case: lastPrice for 0, otherwise the selected
                        // order's price.
                        if (activity.orderPriceBuffer.toString().toDoubleOrNull() == null) {
                            if (activity.editMode == 0) {
                                activity.orderPriceBuffer.also {
                                    it.append(
                                        ToastUtils.formatDecimal(
                                            (activity.lastPrice - exchange.tickSize.toDouble()),
                                            MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                                ?: 2
                                        )
                                    )
                                }
                                activity.conditionPopWindow.getBinding().orderPriceInput.text =
                                    activity.orderPriceBuffer.toString()
                            } else {
                                activity.orderPriceBuffer.also {
                                    it.append(
                                        ToastUtils.formatDecimal(
                                            ((activity.selectedOrder?.orderPrice
                                                ?: 0.0) - exchange.tickSize.toDouble()),
                                            MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                                ?: 2
                                        )
                                    )
                                }
                                activity.conditionPopWindow.getBinding().orderPriceInput.text =
                                    activity.orderPriceBuffer.toString()
                            }
                        } else {
                            // The same floor rule as tab 1 applies: a price below one tick becomes
                            // "0.0" instead of being stepped. For example, "12.6" with a 0.5 tick
                            // and py 1 steps to "12.1".
                            val old = activity.orderPriceBuffer.toString().toDouble()
                            if (old >= exchange.tickSize.toDouble()) {
                                val stepped = old - exchange.tickSize.toDouble()
                                activity.orderPriceBuffer.setLength(0)
                                activity.orderPriceBuffer.also {
                                    it.append(
                                        ToastUtils.formatDecimal(
                                            stepped,
                                            MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                                ?: 2
                                        )
                                    )
                                }
                            } else {
                                activity.orderPriceBuffer.setLength(0)
                                activity.orderPriceBuffer.append(0.0)
                            }
                        }
                    }
                }
                // This redisplay also shows a numeric price again after onMarketPrice, onOverPrice
                // or onLimitPrice had put a label into the field.
                activity.conditionPopWindow.getBinding().orderPriceInput.text =
                    activity.orderPriceBuffer.toString()
            }

            3 -> {
                // Tabs 3 and 4 leave orderMode unchanged. They only edit their own buffer and
                // field.
                val exchange =
                    ExchangeCache.getExchangeBean("${activity.contractCode}0")
                if (exchange != null) {
                    // An empty take-profit takes lastPrice itself, with no tick applied, so
                    // stepping starts from the market price.
                    if (activity.stopProfitBuffer.isEmpty() || activity.stopProfitBuffer.toString()
                            .toDouble() == 0.0
                    ) {
                        // Clearing first removes a typed zero such as "0" or "0.00", so lastPrice
                        // replaces it rather than being appended after it.
                        activity.stopProfitBuffer.setLength(0)
                        activity.stopProfitBuffer.also {
                            it.append(
                                ToastUtils.formatDecimal(
                                    (activity.lastPrice),
                                    MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                        // The field shows lastPrice right away, so the first arrow press on an
                        // empty take-profit fills in the market price instead of stepping.
                        activity.conditionPopWindow.getBinding().stopProfitInput.text = activity.stopProfitBuffer.toString()
                    } else {
                        if (activity.stopProfitBuffer.toString().toDoubleOrNull() == null) {
                            activity.stopProfitBuffer.also {
                                it.append(
                                    ToastUtils.formatDecimal(
                                        (activity.lastPrice - exchange.tickSize.toDouble()),
                                        MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                            ?: 2
                                    )
                                )
                            }
                            activity.conditionPopWindow.getBinding().stopProfitInput.text =
                                activity.stopProfitBuffer.toString()
                            activity.conditionPopWindow.getBinding().stopProfitInput.text =
                                activity.stopProfitBuffer.toString()
                        } else {
                            val old = activity.stopProfitBuffer.toString().toDouble()
                            // Unlike tabs 1 and 2, a take-profit below one tick resets to lastPrice
                            // rather than 0.0. That value is appended unformatted.
                            if (old >= exchange.tickSize.toDouble()) {
                                // For example, "3600.0" with a 0.2 tick and py 1 steps down to
                                // "3599.8".
                                val stepped = old - exchange.tickSize.toDouble()
                                activity.stopProfitBuffer.setLength(0)
                                activity.stopProfitBuffer.also {
                                    it.append(
                                        ToastUtils.formatDecimal(
                                            stepped,
                                            MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                                ?: 2
                                        )
                                    )
                                }
                            } else {
                                activity.stopProfitBuffer.setLength(0)
                                activity.stopProfitBuffer.append(activity.lastPrice)
                            }
                            // Only this branch refreshes the field after stepping. The other
                            // branches set the field themselves.
                            activity.conditionPopWindow.getBinding().stopProfitInput.text =
                                activity.stopProfitBuffer.toString()
                        }
                    }
                } else {
                    // Without exchange data the take-profit stays as typed and is only redisplayed.
                    activity.conditionPopWindow.getBinding().stopProfitInput.text =
                        activity.stopProfitBuffer.toString()
                }
            }

            4 -> {
                // Stop-loss follows the take-profit rules step for step, working on stopLossBuffer
                // and stopLossInput, with the same exchange lookup by contract code plus "0".
                val exchange =
                    ExchangeCache.getExchangeBean("${activity.contractCode}0")
                if (exchange != null) {
                    if (activity.stopLossBuffer.isEmpty() || activity.stopLossBuffer.toString()
                            .toDouble() == 0.0
                    ) {
                        // A zero or empty stop-loss is replaced by lastPrice formatted to py
                        // decimals, or 2 when market data is missing, with no tick applied.
                        activity.stopLossBuffer.setLength(0)
                        activity.stopLossBuffer.also {
                            it.append(
                                ToastUtils.formatDecimal(
                                    (activity.lastPrice),
                                    MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                        activity.conditionPopWindow.getBinding().stopLossInput.text = activity.stopLossBuffer.toString()
                    } else {
                        if (activity.stopLossBuffer.toString().toDoubleOrNull() == null) {
                            activity.stopLossBuffer.also {
                                it.append(
                                    ToastUtils.formatDecimal(
                                        (activity.lastPrice - exchange.tickSize.toDouble()),
                                        MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                            ?: 2
                                    )
                                )
                            }
                            activity.conditionPopWindow.getBinding().stopLossInput.text =
                                activity.stopLossBuffer.toString()
                            activity.conditionPopWindow.getBinding().stopLossInput.text =
                                activity.stopLossBuffer.toString()
                        } else {
                            val old = activity.stopLossBuffer.toString().toDouble()
                            // As on the take-profit tab, the stop drops by one tick, or goes back
                            // to lastPrice when it is below one tick.
                            if (old >= exchange.tickSize.toDouble()) {
                                // For example, "3450.0" with a 0.2 tick and py 1 steps down to
                                // "3449.8".
                                val stepped = old - exchange.tickSize.toDouble()
                                activity.stopLossBuffer.setLength(0)
                                activity.stopLossBuffer.also {
                                    it.append(
                                        ToastUtils.formatDecimal(
                                            stepped,
                                            MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                                ?: 2
                                        )
                                    )
                                }
                            } else {
                                activity.stopLossBuffer.setLength(0)
                                // lastPrice is appended as a raw Double, so the field shows the
                                // Double's own text, such as "3500.0", even when py asks for
                                // another number of decimals.
                                activity.stopLossBuffer.append(activity.lastPrice)
                            }
                            // Only the stepping branch reaches this copy. The seeding branch above
                            // has already updated stopLossInput.
                            activity.conditionPopWindow.getBinding().stopLossInput.text =
                                activity.stopLossBuffer.toString()
                        }
                    }
                } else {
                    // Without exchange data, the stop-loss keeps its typed text and is only shown
                    // again.
                    activity.conditionPopWindow.getBinding().stopLossInput.text =
                        activity.stopLossBuffer.toString()
                }
            }
        }
    }

    /**
     * Mirrors onDecrement with one tick, or one unit, added. Increments have no upper bound. Tab 0
     * can step past the five-character typing cap, for example from "99999" to "100000", after
     * which appendDigit accepts no more digits there.
     */
    @SuppressLint("SetTextI18n")
    override fun onIncrement() {
        // Each case works on the same buffer and field as the matching case in onDecrement. Any
        // tabIndex outside 0 to 4 does nothing.
        when (activity.tabIndex) {
            0 -> {
                // As in onDecrement, an empty amount counts as 0, so the first press shows "1".
                if (activity.amountBuffer.isEmpty()) {
                    activity.amountBuffer.append("0")
                }
                if (activity.amountBuffer.isNotEmpty()) {
                    // The amount is parsed, cleared and rewritten one higher. For example, "41"
                    // becomes "42" and "0" becomes "1".
                    val amount = activity.amountBuffer.toString().toInt()
                    activity.amountBuffer.setLength(0)
                    activity.amountBuffer.append(
                        amount.plus(1).toString()
                    )
                } else {
                    activity.amountBuffer.append("1")
                }
                // volumeInput shows the new amount after each press.
                activity.conditionPopWindow.getBinding().volumeInput.text = activity.amountBuffer.toString()
            }

            1 -> {
                activity.orderMode = 1
                // Without an exchange entry, the trigger buffer is unchanged and only redisplayed
                // by the copy at the end of this branch.
                val exchange =
                    ExchangeCache.getExchangeBean("${activity.contractCode}0")
                if (exchange != null) {
                    // The seeding mirrors onDecrement: one tick above lastPrice when editMode is
                    // 0, otherwise one tick above editTriggerPrice.
                    if (activity.triggerPriceBuffer.isEmpty() && activity.editMode == 0) {
                        activity.triggerPriceBuffer.also {
                            it.append(
                                ToastUtils.formatDecimal(
                                    (activity.lastPrice + exchange.tickSize.toDouble()),
                                    MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                        activity.conditionPopWindow.getBinding().triggerPriceInput.text =
                            activity.triggerPriceBuffer.toString()
                    } else if (activity.triggerPriceBuffer.isEmpty() && activity.editMode != 0) {
                        activity.triggerPriceBuffer.also {
                            it.append(
                                ToastUtils.formatDecimal(
                                    (activity.editTriggerPrice + exchange.tickSize.toDouble()),
                                    MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                        activity.conditionPopWindow.getBinding().triggerPriceInput.text =
                            activity.triggerPriceBuffer.toString()
                    } else {
                        // Text that does not parse as a number gets lastPrice plus one tick
                        // appended, with the tick added rather than subtracted as in onDecrement.
                        if (activity.triggerPriceBuffer.toString().toDoubleOrNull() == null) {
                            activity.triggerPriceBuffer.also {
                                it.append(
                                    ToastUtils.formatDecimal(
                                        activity.lastPrice + exchange.tickSize.toDouble(),
                                        MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                            ?: 2
                                    )
                                )
                            }
                            activity.conditionPopWindow.getBinding().triggerPriceInput.text =
                                activity.triggerPriceBuffer.toString()
                        } else {
                            // Upward steps have no floor or cap. "3500.0" with a 0.2 tick and py 1
                            // becomes "3500.2", and "0.0" becomes "0.2".
                            val old = activity.triggerPriceBuffer.toString().toDouble()
                            val stepped = old + exchange.tickSize.toDouble()
                            activity.triggerPriceBuffer.setLength(0)
                            activity.triggerPriceBuffer.also {
                                it.append(
                                    ToastUtils.formatDecimal(
                                        stepped,
                                        MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                            ?: 2
                                    )
                                )
                            }
                        }
                    }
                }
                // This copy shows the stepped value, and also the unchanged buffer when the
                // exchange entry is missing.
                activity.conditionPopWindow.getBinding().triggerPriceInput.text =
                    activity.triggerPriceBuffer.toString()
            }

            2 -> {
                // Any increment on tab 2 replaces a market, over or limit choice with orderMode 4
                // and a numeric price in the field.
                activity.orderMode = 4
                val exchange =
                    ExchangeCache.getExchangeBean("${activity.contractCode}0")
                if (exchange != null) {
                    // The base for a nonzero editMode is the selected order's price, or 0.0
                    // without a selected order, as in onDecrement.
                    if (activity.orderPriceBuffer.isEmpty() && activity.editMode == 0) {
                        activity.orderPriceBuffer.also {
                            it.append(
                                ToastUtils.formatDecimal(
                                    (activity.lastPrice + exchange.tickSize.toDouble()),
                                    MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                        activity.conditionPopWindow.getBinding().orderPriceInput.text =
                            activity.orderPriceBuffer.toString()
                    } else if (activity.orderPriceBuffer.isEmpty() && activity.editMode != 0) {
                        val orderPrice = activity.selectedOrder?.orderPrice ?: 0.0
                        activity.orderPriceBuffer.also {
                            it.append(
                                ToastUtils.formatDecimal(
                                    (orderPrice + exchange.tickSize.toDouble()),
                                    MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                        activity.conditionPopWindow.getBinding().orderPriceInput.text =
                            activity.orderPriceBuffer.toString()
                    } else {
                        // For text that does not parse as a number, editMode 0 uses lastPrice and
                        // any other editMode uses the selected order's price, or 0.0 without one,
                        // each plus one tick.
                        if (activity.orderPriceBuffer.toString().toDoubleOrNull() == null) {
                            if (activity.editMode == 0) {
                                activity.orderPriceBuffer.also {
                                    it.append(
                                        ToastUtils.formatDecimal(
                                            (activity.lastPrice + exchange.tickSize.toDouble()),
                                            MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                                ?: 2
                                        )
                                    )
                                }
                                activity.conditionPopWindow.getBinding().orderPriceInput.text =
                                    activity.orderPriceBuffer.toString()
                            } else {
                                activity.orderPriceBuffer.also {
                                    it.append(
                                        ToastUtils.formatDecimal(
                                            ((activity.selectedOrder?.orderPrice
                                                ?: 0.0) + exchange.tickSize.toDouble()),
                                            MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                                ?: 2
                                        )
                                    )
                                }
                                activity.conditionPopWindow.getBinding().orderPriceInput.text =
                                    activity.orderPriceBuffer.toString()
                            }
                        } else {
                            // The price climbs by one tick with no upper bound. For example,
                            // "3500.0" with a 0.5 tick and py 1 becomes "3500.5".
                            val old = activity.orderPriceBuffer.toString().toDouble()
                            val stepped = old + exchange.tickSize.toDouble()
                            activity.orderPriceBuffer.setLength(0)
                            activity.orderPriceBuffer.also {
                                it.append(
                                    ToastUtils.formatDecimal(
                                        stepped,
                                        MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                            ?: 2
                                    )
                                )
                            }
                        }
                    }
                }
                // This copy also replaces any label left by the price-mode buttons with the
                // numeric buffer.
                activity.conditionPopWindow.getBinding().orderPriceInput.text =
                    activity.orderPriceBuffer.toString()
            }

            3 -> {
                // Take-profit increments mirror onDecrement's tab 3: a zero or empty value starts
                // at lastPrice with no tick added, and a missing exchange entry only redisplays
                // the buffer.
                val exchange =
                    ExchangeCache.getExchangeBean("${activity.contractCode}0")
                if (exchange != null) {
                    if (activity.stopProfitBuffer.isEmpty() || activity.stopProfitBuffer.toString()
                            .toDouble() == 0.0
                    ) {
                        // Clearing drops a typed zero before lastPrice is written, so "0" becomes,
                        // for example, "3500.0" with py 1.
                        activity.stopProfitBuffer.setLength(0)
                        activity.stopProfitBuffer.also {
                            it.append(
                                ToastUtils.formatDecimal(
                                    (activity.lastPrice),
                                    MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                        activity.conditionPopWindow.getBinding().stopProfitInput.text = activity.stopProfitBuffer.toString()
                    } else {
                        if (activity.stopProfitBuffer.toString().toDoubleOrNull() == null) {
                            activity.stopProfitBuffer.also {
                                it.append(
                                    ToastUtils.formatDecimal(
                                        (activity.lastPrice + exchange.tickSize.toDouble()),
                                        MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                            ?: 2
                                    )
                                )
                            }
                            activity.conditionPopWindow.getBinding().stopProfitInput.text =
                                activity.stopProfitBuffer.toString()
                            activity.conditionPopWindow.getBinding().stopProfitInput.text =
                                activity.stopProfitBuffer.toString()
                        } else {
                            // Values reaching this branch are nonzero, so stepped is the old value
                            // plus one tick, with no upper bound. For example, "3600.0" with a 0.2
                            // tick and py 1 becomes "3600.2".
                            val old = activity.stopProfitBuffer.toString().toDouble()
                            val stepped =
                                if (activity.stopProfitBuffer.toString()
                                        .toDouble() == 0.0
                                ) activity.lastPrice else (old + exchange.tickSize.toDouble())
                            activity.stopProfitBuffer.setLength(0)
                            activity.stopProfitBuffer.also {
                                it.append(
                                    ToastUtils.formatDecimal(
                                        stepped,
                                        MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                            ?: 2
                                    )
                                )
                            }
                            // Only the stepping branch reaches this copy. The seeding branch sets
                            // the field itself.
                            activity.conditionPopWindow.getBinding().stopProfitInput.text =
                                activity.stopProfitBuffer.toString()
                        }
                    }
                } else {
                    // Without exchange data the take-profit text is only shown again.
                    activity.conditionPopWindow.getBinding().stopProfitInput.text =
                        activity.stopProfitBuffer.toString()
                }
            }

            4 -> {
                // Stop-loss increments follow the same rules as take-profit on tab 3, applied to
                // stopLossBuffer and stopLossInput.
                val exchange =
                    ExchangeCache.getExchangeBean("${activity.contractCode}0")
                if (exchange != null) {
                    if (activity.stopLossBuffer.isEmpty() || activity.stopLossBuffer.toString()
                            .toDouble() == 0.0
                    ) {
                        // A zero or empty stop-loss becomes lastPrice at py decimals. Only a
                        // nonzero value is stepped by a tick.
                        activity.stopLossBuffer.setLength(0)
                        activity.stopLossBuffer.also {
                            it.append(
                                ToastUtils.formatDecimal(
                                    (activity.lastPrice),
                                    MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                        activity.conditionPopWindow.getBinding().stopLossInput.text = activity.stopLossBuffer.toString()
                    } else {
                        if (activity.stopLossBuffer.toString().toDoubleOrNull() == null) {
                            activity.stopLossBuffer.also {
                                it.append(
                                    ToastUtils.formatDecimal(
                                        (activity.lastPrice + exchange.tickSize.toDouble()),
                                        MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                            ?: 2
                                    )
                                )
                            }
                            activity.conditionPopWindow.getBinding().stopLossInput.text =
                                activity.stopLossBuffer.toString()
                            activity.conditionPopWindow.getBinding().stopLossInput.text =
                                activity.stopLossBuffer.toString()
                        } else {
                            // A nonzero stop-loss rises by one tick. For example, "3450.0" with a
                            // 0.2 tick and py 1 becomes "3450.2".
                            val old = activity.stopLossBuffer.toString().toDouble()
                            val stepped =
                                if (activity.stopLossBuffer.toString()
                                        .toDouble() == 0.0
                                ) activity.lastPrice else (old + exchange.tickSize.toDouble())
                            activity.stopLossBuffer.setLength(0)
                            activity.stopLossBuffer.also {
                                it.append(
                                    ToastUtils.formatDecimal(
                                        stepped,
                                        MarketDataCache.getMarketData(activity.contractCode ?: "")?.data?.py
                                            ?: 2
                                    )
                                )
                            }
                            // The field is refreshed from the buffer after the step.
                            activity.conditionPopWindow.getBinding().stopLossInput.text =
                                activity.stopLossBuffer.toString()
                        }
                    }
                } else {
                    // Without exchange data the stop-loss is only redisplayed, unchanged.
                    activity.conditionPopWindow.getBinding().stopLossInput.text =
                        activity.stopLossBuffer.toString()
                }
            }
        }
    }

    /**
     * Adds one keypad character, a digit or ".", to the active tab's buffer and shows the result.
     * Tab 0 accepts up to five characters. The price tabs allow one decimal point and at most
     * exchange.precisions digits after it, and they drop every key when the exchange entry is
     * missing.
     */
    override fun appendDigit(digit: String) {
        when (activity.tabIndex) {
            0 -> {
                // The amount is capped at five characters, so "99999" is the largest typed value
                // and the toInt calls in onIncrement and onDecrement stay within Int.
                if (activity.amountBuffer.length < 5) {
                    // A lone "0" is replaced rather than extended, so "0" followed by "7" gives
                    // "7", not "07".
                    if (activity.amountBuffer.length == 1 && activity.amountBuffer.toString()
                            .toInt() == 0
                    ) {
                        activity.amountBuffer.setLength(0)
                    }
                    // The field is updated only when the character was accepted. A sixth character
                    // leaves both buffer and field as they were.
                    activity.amountBuffer.append(digit)
                    activity.conditionPopWindow.getBinding().volumeInput.text =
                        activity.amountBuffer.toString()
                }
            }

            1 -> {
                // orderMode is set to 1 before any check, so even a refused key puts tab 1 back
                // into mode 1.
                activity.orderMode = 1
                val exchange =
                    ExchangeCache.getExchangeBean("${activity.contractCode}0")
                // A decimal point is refused on an empty buffer, for an instrument whose
                // precisions is 0, or when the text already contains one. split yields two parts
                // exactly when there is one ".", including a trailing one as in "3500.".
                if (digit == ".") {
                    if (activity.triggerPriceBuffer.isEmpty()) {
                        return
                    }
                    if (exchange != null && exchange.precisions == 0) {
                        return
                    }
                    val partCount = activity.triggerPriceBuffer.split(".").size
                    if (partCount == 2) {
                        return
                    }
                }

                // Without an exchange entry no character is appended, digit or point, and the
                // field is not touched.
                if (exchange != null) {
                    val partCount = activity.triggerPriceBuffer.split(".").size
                    if (partCount != 2) {
                        // In the integer part, a lone "0" is replaced by the next digit but kept
                        // in front of a point: "0" then "5" gives "5", while "0" then "." gives
                        // "0.".
                        if (activity.triggerPriceBuffer.length == 1 && activity.triggerPriceBuffer.toString()
                                .toInt() == 0 && digit != "."
                        ) {
                            activity.triggerPriceBuffer.setLength(0)
                        }
                        activity.triggerPriceBuffer.append(digit)
                        activity.conditionPopWindow.getBinding().triggerPriceInput.text =
                            activity.triggerPriceBuffer.toString()
                        return
                    }
                    // After the point, digits are accepted only while the fraction is shorter than
                    // precisions. With precisions 2, "3500.2" takes one more digit to become
                    // "3500.25" and then refuses further digits.
                    val fraction = activity.triggerPriceBuffer.split(".")[1]
                    if (fraction.length < exchange.precisions) {
                        activity.triggerPriceBuffer.append(digit)
                        activity.conditionPopWindow.getBinding().triggerPriceInput.text =
                            activity.triggerPriceBuffer.toString()
                    }
                }
            }

            2 -> {
                // Typing on tab 2 sets orderMode 4 up front, as stepping does. This replaces a
                // market, over or limit choice even when the key is then refused.
                activity.orderMode = 4
                val exchange =
                    ExchangeCache.getExchangeBean("${activity.contractCode}0")
                // The decimal-point rules match tab 1: no point on an empty buffer, none for zero
                // precision, and never a second one.
                if (digit == ".") {
                    if (activity.orderPriceBuffer.isEmpty()) {
                        return
                    }
                    if (exchange != null && exchange.precisions == 0) {
                        return
                    }
                    val partCount = activity.orderPriceBuffer.split(".").size
                    if (partCount == 2) {
                        return
                    }
                }

                // Without an exchange entry, tab 2 accepts no characters.
                if (exchange != null) {
                    val partCount = activity.orderPriceBuffer.split(".").size
                    // Before a point is typed, digits extend the integer part without limit, apart
                    // from replacing a lone leading "0".
                    if (partCount != 2) {
                        if (activity.orderPriceBuffer.length == 1 && activity.orderPriceBuffer.toString()
                                .toInt() == 0 && digit != "."
                        ) {
                            activity.orderPriceBuffer.setLength(0)
                        }
                        activity.orderPriceBuffer.append(digit)
                        activity.conditionPopWindow.getBinding().orderPriceInput.text =
                            activity.orderPriceBuffer.toString()
                        return
                    }
                    // The fraction limit matches tab 1. With precisions 1, "12.5" refuses another
                    // digit, while "12." accepts one.
                    val fraction = activity.orderPriceBuffer.split(".")[1]
                    if (fraction.length < exchange.precisions) {
                        activity.orderPriceBuffer.append(digit)
                        activity.conditionPopWindow.getBinding().orderPriceInput.text =
                            activity.orderPriceBuffer.toString()
                    }
                }
            }

            3 -> {
                //限价
                val exchange =
                    ExchangeCache.getExchangeBean("${activity.contractCode}0")
                // The same decimal-point rules as tabs 1 and 2 apply to stopProfitBuffer. Typing
                // on tab 3 leaves orderMode unchanged.
                if (digit == ".") {
                    if (activity.stopProfitBuffer.isEmpty()) {
                        return
                    }
                    if (exchange != null && exchange.precisions == 0) {
                        return
                    }
                    val partCount = activity.stopProfitBuffer.split(".").size
                    if (partCount == 2) {
                        return
                    }
                }

                // Without an exchange entry, the take-profit accepts no characters.
                if (exchange != null) {
                    val partCount = activity.stopProfitBuffer.split(".").size
                    if (partCount != 2) {
                        if (activity.stopProfitBuffer.length == 1 && activity.stopProfitBuffer.toString()
                                .toInt() == 0 && digit != "."
                        ) {
                            activity.stopProfitBuffer.setLength(0)
                        }
                        activity.stopProfitBuffer.append(digit)
                        activity.conditionPopWindow.getBinding().stopProfitInput.text =
                            activity.stopProfitBuffer.toString()
                        return
                    }
                    // With precisions 2, "3600.1" accepts one more digit and "3600.15" accepts
                    // none.
                    val fraction = activity.stopProfitBuffer.split(".")[1]
                    if (fraction.length < exchange.precisions) {
                        activity.stopProfitBuffer.append(digit)
                        activity.conditionPopWindow.getBinding().stopProfitInput.text =
                            activity.stopProfitBuffer.toString()
                    }
                }
            }

            4 -> {
                //止损
                val exchange =
                    ExchangeCache.getExchangeBean("${activity.contractCode}0")
                // Stop-loss typing applies the same rules to stopLossBuffer and also leaves
                // orderMode as it is.
                if (digit == ".") {
                    if (activity.stopLossBuffer.isEmpty()) {
                        return
                    }
                    if (exchange != null && exchange.precisions == 0) {
                        return
                    }
                    val partCount = activity.stopLossBuffer.split(".").size
                    if (partCount == 2) {
                        return
                    }
                }

                if (exchange != null) {
                    val partCount = activity.stopLossBuffer.split(".").size
                    // Digits before a point are unlimited in count, apart from replacing a lone
                    // "0".
                    if (partCount != 2) {
                        if (activity.stopLossBuffer.length == 1 && activity.stopLossBuffer.toString()
                                .toInt() == 0 && digit != "."
                        ) {
                            activity.stopLossBuffer.setLength(0)
                        }
                        activity.stopLossBuffer.append(digit)
                        activity.conditionPopWindow.getBinding().stopLossInput.text =
                            activity.stopLossBuffer.toString()
                        return
                    }
                    // The fraction may hold at most exchange.precisions digits. For example, with
                    // precisions 1, "3450.5" refuses further digits.
                    val fraction = activity.stopLossBuffer.split(".")[1]
                    if (fraction.length < exchange.precisions) {
                        activity.stopLossBuffer.append(digit)
                        activity.conditionPopWindow.getBinding().stopLossInput.text =
                            activity.stopLossBuffer.toString()
                    }
                }
            }
        }
    }

    /**
     * Removes the last character of the active tab's buffer and shows the result, so repeated
     * presses can empty it. The price tabs delete only when the text parses as a number. Only tabs
     * 0 and 1 react to an empty buffer: tab 0 shows "0" and tab 1 fills in lastPrice. Backspace
     * never changes orderMode.
     */
    override fun onBackspace() {
        when (activity.tabIndex) {
            0 -> {
                if (activity.amountBuffer.isEmpty()) {
                    // The label shows "0" while the buffer stays empty. onIncrement and onDecrement
                    // treat the empty buffer as 0.
                    activity.conditionPopWindow.getBinding().volumeInput.text = "0"
                    return
                }
                // Deleting the only character leaves an empty buffer and an empty field. The next
                // press then shows "0".
                val index = activity.amountBuffer.length - 1
                activity.amountBuffer.deleteCharAt(index)
                activity.conditionPopWindow.getBinding().volumeInput.text =
                    activity.amountBuffer.toString()
            }

            1 -> {
                // exchange may be null here. It only supplies the decimal count for the fill
                // below.
                val exchange =
                    ExchangeCache.getExchangeBean("${activity.contractCode}0")
                if (activity.triggerPriceBuffer.isEmpty()) {
                    // An empty trigger price is filled with lastPrice at exchange.precisions
                    // decimals, or 2 without exchange data, and then loses its last character. With
                    // precisions 2, a lastPrice of 3500.25 leaves "3500.2". This path uses
                    // precisions, whereas the step methods use the market data's py.
                    activity.triggerPriceBuffer.also {
                        it.append(ToastUtils.formatDecimal(activity.lastPrice, exchange?.precisions ?: 2))
                    }
                    // Removing the last character right after the fill means one press on an empty
                    // trigger turns it into a nearly complete market price that can be edited.
                    activity.triggerPriceBuffer.deleteCharAt(activity.triggerPriceBuffer.length - 1)
                    activity.conditionPopWindow.getBinding().triggerPriceInput.text =
                        activity.triggerPriceBuffer.toString()
                } else {
                    // Text that does not parse as a number is left as it is, so backspace does not
                    // shorten it.
                    if (activity.triggerPriceBuffer.toString().toDoubleOrNull() != null) {
                        activity.triggerPriceBuffer.deleteCharAt(activity.triggerPriceBuffer.length - 1)
                        activity.conditionPopWindow.getBinding().triggerPriceInput.text =
                            activity.triggerPriceBuffer.toString()
                    }
                }
            }

            2 -> {
                // Unlike tab 1, an empty order price stays empty, and the field keeps whatever it
                // shows, which may be a market, over or limit label.
                if (activity.orderPriceBuffer.isEmpty()) {
                    return
                }
                // If the buffer still holds a price after a price-mode button, deleting shows that
                // shortened price in place of the label while orderMode keeps the button's value.
                if (activity.orderPriceBuffer.toString().toDoubleOrNull() != null) {
                    activity.orderPriceBuffer.deleteCharAt(activity.orderPriceBuffer.length - 1)
                    activity.conditionPopWindow.getBinding().orderPriceInput.text =
                        activity.orderPriceBuffer.toString()
                }
            }

            3 -> {
                // An empty take-profit is left as it is, and nothing in the field is changed.
                if (activity.stopProfitBuffer.isEmpty()) {
                    return
                }
                // Only text that parses as a number loses its last character. For example,
                // "3600.25" becomes "3600.2".
                if (activity.stopProfitBuffer.toString().toDoubleOrNull() != null) {
                    activity.stopProfitBuffer.deleteCharAt(activity.stopProfitBuffer.length - 1)
                    activity.conditionPopWindow.getBinding().stopProfitInput.text =
                        activity.stopProfitBuffer.toString()
                }
            }

            4 -> {
                // An empty stop-loss is left as it is, with no fill from lastPrice.
                if (activity.stopLossBuffer.isEmpty()) {
                    return
                }
                // As on tab 3, "3450.5" becomes "3450." and then "3450" on further presses.
                if (activity.stopLossBuffer.toString().toDoubleOrNull() != null) {
                    activity.stopLossBuffer.deleteCharAt(activity.stopLossBuffer.length - 1)
                    activity.conditionPopWindow.getBinding().stopLossInput.text =
                        activity.stopLossBuffer.toString()
                }
            }
        }
    }

    /**
     * Sets orderMode to 0 and shows the clear label in the tab 2 field. orderPriceBuffer itself is
     * kept, so the next step or digit on tab 2 continues from the buffer and sets orderMode back
     * to 4.
     */
    override fun onMarketPrice() {
        activity.orderMode = 0
        activity.conditionPopWindow.getBinding().orderPriceInput.text = activity.getString(R.string.order_mode_clear)
    }

    /**
     * This follows the onMarketPrice pattern with orderMode 2 and the stop label. It holds only
     * until the next tab 2 action sets orderMode to 4.
     */
    override fun onOverPrice() {
        activity.orderMode = 2
        activity.conditionPopWindow.getBinding().orderPriceInput.text = activity.getString(R.string.order_mode_stop)

    }

    /**
     * Sets orderMode to 1, the same value that tab 1 input sets, and shows the limit label in the
     * tab 2 field while orderPriceBuffer keeps its text. The next tab 2 step or digit sets
     * orderMode to 4 again and shows the buffer.
     */
    override fun onLimitPrice() {
        activity.orderMode = 1
        activity.conditionPopWindow.getBinding().orderPriceInput.text = activity.getString(R.string.order_mode_limit)
    }
}
