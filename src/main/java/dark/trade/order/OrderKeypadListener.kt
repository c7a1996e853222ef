/*
 * Turns keypad popup events into edits of three text buffers held by CloseOrderDialog.
 * dialog.currentTab() picks the buffer, and each branch writes the result to the matching text
 * view. Digits are checked against limits before they are appended: five characters for the
 * quantity, and for the two prices the decimal places given by the exchange entry that
 * ExchangeCache returns for the contract code with "0" appended. Step keys move the quantity by
 * one and the prices by the exchange's tickSize, passing the result through
 * ToastUtils.formatDecimal with the contract's py from MarketDataCache, or 2 when that is missing.
 * Without an exchange entry, digit and step keys leave both price buffers unchanged.
 */
package dark.trade.order

import android.annotation.SuppressLint

import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.popwindow.KeyboardEditPopWindow
import com.zdfutures.www.utils.ToastUtils

// Tab 0 edits the quantity, tab 1 the trigger price, tab 2 the order price.
class OrderKeypadListener(private val dialog: CloseOrderDialog) : KeyboardEditPopWindow.KeyboardListener {
    /**
     * Only the key callbacks change the buffers; dismiss has no effect here.
     */
    override fun appendDigit(digit: String) {
        when (dialog.currentTab()) {
            0 -> {
                // Caps the quantity at five characters: once "12345" is shown, further digits are
                // ignored.
                if (dialog.quantityBuffer.length < 5) {
                    // A lone "0" is dropped before appending, so typing 7 after "0" gives "7", not
                    // "07".
                    if (dialog.quantityBuffer.length == 1) {
                        if (dialog.quantityBuffer.toString().toInt() == 0) {
                            dialog.quantityBuffer.setLength(0)
                        }
                    }
                    dialog.quantityBuffer.append(digit)
                    dialog.binding.quantityText.text = dialog.quantityBuffer.toString()
                }
            }
            1 -> {
                // The entry supplies precisions, the greatest number of digits accepted after the
                // decimal point below.
                val exchange =
                    ExchangeCache.getExchangeBean("${dialog.contract?.contractCode}0")
                // A decimal point is refused on an empty buffer, when the exchange allows no
                // decimals, or when the buffer already holds one (splitting on "." then yields two
                // parts).
                if (digit == ".") {
                    if (dialog.triggerBuffer.isEmpty()) return
                    if (exchange != null && exchange.precisions == 0) return
                    if (dialog.triggerBuffer.split(".").size == 2) return
                }
                // With no exchange entry, no character is appended at all, digits included.
                if (exchange != null) {
                    val parts = dialog.triggerBuffer.split(".")
                    if (parts.size != 2) {
                        if (dialog.triggerBuffer.length == 1) {
                            // Leading zero: "0" then "5" becomes "5", but "0" then "." is kept as
                            // "0." so values below one can be typed.
                            if (dialog.triggerBuffer.toString().toInt() == 0 && digit != ".") dialog.triggerBuffer.setLength(0)
                        }
                        dialog.triggerBuffer.append(digit)
                        dialog.binding.triggerText.text = dialog.triggerBuffer.toString()
                    }else{
                        val fraction = parts[1]
                        // Fraction digits stop at the exchange precision: with precisions 2,
                        // "12.3" takes one more digit to give "12.34", after which further digits
                        // are ignored.
                        if (fraction.length < exchange.precisions) {
                            dialog.triggerBuffer.append(digit)
                            dialog.binding.triggerText.text = dialog.triggerBuffer.toString()
                        }
                    }
                }
            }
            // Same rules as tab 1, applied to the order price buffer and field.
            2 -> {
                val exchange = ExchangeCache.getExchangeBean("${dialog.contract?.contractCode}0")
                if (digit == ".") {
                    if (dialog.priceBuffer.isEmpty()) return
                    if (exchange != null && exchange.precisions == 0) return
                    if (dialog.priceBuffer.split(".").size == 2) return
                }
                if (exchange != null) {
                    val parts = dialog.priceBuffer.split(".")
                    if (parts.size != 2) {
                        if (dialog.priceBuffer.length == 1) {
                            if (dialog.priceBuffer.toString().toInt() == 0 && digit != ".") dialog.priceBuffer.setLength(0)
                        }
                        dialog.priceBuffer.append(digit)
                        dialog.binding.priceText.text = dialog.priceBuffer.toString()
                    } else {
                        val fraction = parts[1]
                        if (fraction.length < exchange.precisions) {
                            dialog.priceBuffer.append(digit)
                            dialog.binding.priceText.text = dialog.priceBuffer.toString()
                        }
                    }
                }
            }
        }
    }

    override fun onBackspace() {
        when (dialog.currentTab()) {
            0 ->{
                // An empty quantity buffer only shows "0"; the buffer stays empty, so the next
                // digit starts fresh.
                if (dialog.quantityBuffer.isEmpty()) {
                    dialog.binding.quantityText.text = "0"
                } else {
                    // Removing the last character can leave an empty buffer, which is then shown
                    // as an empty field.
                    dialog.quantityBuffer.deleteCharAt(dialog.quantityBuffer.length - 1)
                    dialog.binding.quantityText.text = dialog.quantityBuffer.toString()
                }
            }
            1 -> {
                if (dialog.triggerBuffer.isEmpty()) {
                    // With an empty buffer but text already in the field, the buffer is seeded
                    // from the shown text minus its last character, so a shown "3520" becomes
                    // "352" in both.
                    if (dialog.binding.triggerText.text.isNotEmpty()) {
                        dialog.triggerBuffer.append(dialog.binding.triggerText.text)
                        dialog.triggerBuffer.deleteCharAt(dialog.triggerBuffer.length - 1)
                        dialog.binding.triggerText.text = dialog.triggerBuffer.toString()
                    } else {
                        // With nothing in either the buffer or the field, "0" is displayed while
                        // the buffer stays empty.
                        dialog.binding.triggerText.text = "0"
                    }
                } else {
                    // A buffer that does not parse as a number is left as is; a parsable "12.5"
                    // becomes "12.".
                    val isValid = dialog.triggerBuffer.toString().toDoubleOrNull() != null
                    if (isValid) {
                        dialog.triggerBuffer.deleteCharAt(dialog.triggerBuffer.length - 1)
                        dialog.binding.triggerText.text = dialog.triggerBuffer.toString()
                    }
                }
            }
            2 -> {
                // Unlike the trigger tab, an empty buffer with an empty field leaves everything
                // unchanged, and no "0" is shown.
                if (dialog.priceBuffer.isEmpty()) {
                    if (dialog.binding.priceText.text.isNotEmpty()) {
                        dialog.priceBuffer.append(dialog.binding.priceText.text)
                        dialog.priceBuffer.deleteCharAt(dialog.priceBuffer.length - 1)
                        dialog.binding.priceText.text = dialog.priceBuffer.toString()
                    }
                } else {
                    val isValid = dialog.priceBuffer.toString().toDoubleOrNull() != null
                    if (isValid) {
                        dialog.priceBuffer.deleteCharAt(dialog.priceBuffer.length - 1)
                        dialog.binding.priceText.text = dialog.priceBuffer.toString()
                    }
                }
            }
        }
    }

    override fun onDecrement() {
        when (dialog.currentTab()) {
            0 -> {
                // An empty quantity is treated as "0" before stepping.
                if (dialog.quantityBuffer.isEmpty()) dialog.quantityBuffer.append("0")
                if (dialog.quantityBuffer.isNotEmpty()) {
                    var quantity = dialog.quantityBuffer.toString().toInt()
                    // Decrement floors at zero: "3" becomes "2", and "0" stays "0".
                    quantity = if (quantity == 0) quantity else quantity - 1
                    dialog.quantityBuffer.setLength(0)
                    dialog.quantityBuffer.append(quantity)
                } else {
                    dialog.quantityBuffer.append("0")
                }
                dialog.binding.quantityText.text = dialog.quantityBuffer.toString()
            }
            1 -> {
                val exchange =
                    ExchangeCache.getExchangeBean("${dialog.contract?.contractCode}0")
                // With no exchange data the buffer is left as is, but the line after this block
                // still refreshes the text.
                exchange?.apply {
                    // An empty trigger buffer is seeded one tick below the latest price. With
                    // latest 100.5 and tickSize 0.5, the value 100.0 goes to formatDecimal with
                    // the contract's py, or 2 when no market data is cached.
                    if (dialog.triggerBuffer.isEmpty()) {
                        dialog.triggerBuffer.append(
                            ToastUtils.formatDecimal(
                                dialog.latestPrice() - tickSize.toDouble(),
                                MarketDataCache.getMarketData(dialog.contract?.contractCode ?: "")?.data?.py
                                    ?: 2
                            )
                        )
                        dialog.binding.triggerText.text = dialog.triggerBuffer.toString()
                    } else {
                        val isValid = dialog.triggerBuffer.toString().toDoubleOrNull() != null
                        // An unparsable buffer is replaced by the same value that an empty buffer
                        // gets.
                        if (!isValid) {
                            dialog.triggerBuffer.setLength(0)
                            dialog.triggerBuffer.append(
                                ToastUtils.formatDecimal(
                                    dialog.latestPrice() - tickSize.toDouble(),
                                    MarketDataCache.getMarketData(dialog.contract?.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                            dialog.binding.triggerText.text = dialog.triggerBuffer.toString()
                        } else {
                            val current = dialog.triggerBuffer.toString().toDouble()
                            // The value steps down only when at least one tick remains, so it
                            // never drops below zero. With tickSize 0.2, "0.1" stays unchanged,
                            // while for "0.3" the result of 0.3 - 0.2 goes to formatDecimal.
                            if (current >= tickSize.toDouble()) {
                                val stepped = current - tickSize.toDouble()
                                dialog.triggerBuffer.setLength(0)
                                dialog.triggerBuffer.append(
                                    ToastUtils.formatDecimal(
                                        stepped,
                                        MarketDataCache.getMarketData(dialog.contract?.contractCode ?: "")?.data?.py
                                            ?: 2
                                    )
                                )
                            }
                        }
                    }
                }
                dialog.binding.triggerText.text = dialog.triggerBuffer.toString()
            }
            2 -> {
                val exchange =
                    ExchangeCache.getExchangeBean("${dialog.contract?.contractCode}0")
                exchange?.apply {
                    // An empty order price becomes "0" instead of being seeded from the latest
                    // price as the trigger tab does.
                    if (dialog.priceBuffer.isEmpty()) {
                        dialog.priceBuffer.append(0)
                        dialog.binding.priceText.text = dialog.priceBuffer.toString()
                    } else {
                        val current = dialog.priceBuffer.toString().toDouble()
                        // The same floor as tab 1: the price drops by one tick only when it is at
                        // least one tick.
                        if (current >= tickSize.toDouble()) {
                            val stepped = current - tickSize.toDouble()
                            dialog.priceBuffer.setLength(0)
                            dialog.priceBuffer.append(
                                ToastUtils.formatDecimal(
                                    stepped,
                                    MarketDataCache.getMarketData(dialog.contract?.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                    }
                }
                // Refreshed here because the stepping branch above updates only the buffer.
                dialog.binding.priceText.text = dialog.priceBuffer.toString()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onIncrement() {
        when (dialog.currentTab()) {
            0 -> {
                // No upper limit applies here, unlike the five-character cap in appendDigit, so
                // "99999" becomes "100000".
                if (dialog.quantityBuffer.isEmpty()) dialog.quantityBuffer.append("0")
                if (dialog.quantityBuffer.isNotEmpty()) {
                    val quantity = dialog.quantityBuffer.toString().toInt() + 1
                    dialog.quantityBuffer.setLength(0)
                    dialog.quantityBuffer.append(quantity)
                } else {
                    dialog.quantityBuffer.append("1")
                }
                dialog.binding.quantityText.text = dialog.quantityBuffer.toString()
            }
            1 -> {
                val exchange =
                    ExchangeCache.getExchangeBean("${dialog.contract?.contractCode}0")
                exchange?.apply {
                    // Mirrors onDecrement: an empty or unparsable trigger buffer is seeded one
                    // tick above the latest price. Otherwise one tick is added, with no ceiling.
                    if (dialog.triggerBuffer.isEmpty()) {
                        dialog.triggerBuffer.append(
                            ToastUtils.formatDecimal(
                                dialog.latestPrice() + tickSize.toDouble(),
                                MarketDataCache.getMarketData(dialog.contract?.contractCode ?: "")?.data?.py
                                    ?: 2
                            )
                        )
                        dialog.binding.triggerText.text = dialog.triggerBuffer.toString()
                    } else {
                        val isValid = dialog.triggerBuffer.toString().toDoubleOrNull() != null
                        if (!isValid) {
                            dialog.triggerBuffer.setLength(0)
                            dialog.triggerBuffer.append(
                                ToastUtils.formatDecimal(
                                    dialog.latestPrice() + tickSize.toDouble(),
                                    MarketDataCache.getMarketData(dialog.contract?.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                            dialog.binding.triggerText.text = dialog.triggerBuffer.toString()
                        } else {
                            val current = dialog.triggerBuffer.toString().toDouble()
                            // For example "100.5" with tickSize 0.5 passes 101.0 to formatDecimal.
                            val stepped = current + tickSize.toDouble()
                            dialog.triggerBuffer.setLength(0)
                            dialog.triggerBuffer.append(
                                ToastUtils.formatDecimal(
                                    stepped,
                                    MarketDataCache.getMarketData(dialog.contract?.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                    }
                }
                // Written again because the stepping branch above updates only the buffer. With no
                // exchange entry it just shows the current buffer again.
                dialog.binding.triggerText.text = dialog.triggerBuffer.toString()
            }
            2 -> {
                val exchange =
                    ExchangeCache.getExchangeBean("${dialog.contract?.contractCode}0")
                exchange?.apply {
                    if (dialog.priceBuffer.isNotEmpty()) {
                        val priceStr = dialog.priceBuffer.toString()
                        // A zero value is not stepped by a tick. It is replaced by "1", as an
                        // empty one is.
                        if (priceStr.toDouble() == 0.0) {
                            dialog.priceBuffer.setLength(0)
                            dialog.priceBuffer.append(1)
                            dialog.binding.priceText.text = dialog.priceBuffer.toString()
                        } else {
                            // A non-zero price steps up one tick, so "25" with tickSize 0.5 passes
                            // 25.5 to formatDecimal.
                            val stepped = dialog.priceBuffer.toString().toDouble() + tickSize.toDouble()
                            dialog.priceBuffer.setLength(0)
                            dialog.priceBuffer.append(
                                ToastUtils.formatDecimal(
                                    stepped,
                                    MarketDataCache.getMarketData(dialog.contract?.contractCode ?: "")?.data?.py
                                        ?: 2
                                )
                            )
                        }
                    } else {
                        // An empty order price starts at "1", not at the latest price.
                        dialog.priceBuffer.append(1)
                        dialog.binding.priceText.text = dialog.priceBuffer.toString()
                    }
                }
                dialog.binding.priceText.text = dialog.priceBuffer.toString()
            }
        }
    }

    override fun dismiss() {

    }

}
