/*
 * Handles the callbacks of a condition-order popup for TradeOrderActivity: picking which input
 * field is being edited, choosing a contract, and confirming. Each onTabNSelected method stores
 * the field index in activity.tabIndex, sets the hint and type of the activity's shared keyboard
 * popup, shows that keyboard if it is hidden, and highlights the matching input box with drawable
 * Q. onConfirm reads the popup's inputs and checks them against the contract's tick size from
 * ExchangeCache and against activity.lastPrice. It stops at the first failed check with a toast;
 * otherwise it writes a text summary into activity.summaryBuffer and shows it in
 * activity.defaultPopWindow. The listener keeps no state beyond its two references; everything it
 * changes lives on the activity and the popup.
 */
package dark.trade.order

import android.os.Bundle
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.popwindow.ConditionPopWindow
import com.zdfutures.www.utils.ToastUtils
import java.math.BigDecimal

/**
 * The summary reads triggerCondition and direction through the constructor's conditionPopWindow,
 * while the input fields, direction checks and flags are read through activity.conditionPopWindow.
 */
class ConditionPopListener(
    private val activity: TradeOrderActivity,
    private val conditionPopWindow: ConditionPopWindow
) : ConditionPopWindow.ConditionListener {

    /**
     * Does nothing; the per-field work happens in the onTabNSelected callbacks.
     */
    override fun onIndexChanged(index: Int) {
    }

    /**
     * Tab 2 edits orderPriceBox with keyboard type 4. When editMode is 0, the hint uses the
     * activity's contractCode; otherwise it uses orderBean's contract code.
     */
    override fun onTab2Selected() {
        // Tab 2 is the order price field; the other handlers map 0 to quantity, 1 to trigger
        // price, 3 to stop profit and 4 to stop loss.
        activity.tabIndex = 2
        if (activity.editMode == 0) {
            if (activity.contractCode.isEmpty()) {
                activity.keyboardPopWindow.setHintText(activity.getString(R.string.d))
            } else {
                activity.keyboardPopWindow.setHintText(
                    activity.getString(
                        R.string.J6, ExchangeCache.getExchangeBean(activity.contractCode + "0")?.tickSize
                    )
                )
            }
        } else {
            activity.keyboardPopWindow.setHintText(
                activity.getString(
                    R.string.J6, ExchangeCache.getExchangeBean(activity.orderBean?.contractCode + "0")?.tickSize
                )
            )
        }
        activity.keyboardPopWindow.setKeyboardType(4)
        // When the keyboard is hidden, only the show call runs and the other boxes keep their
        // current backgrounds. When it is already up, the four other boxes are reset to drawable
        // e, so only the box set below stays highlighted.
        if (!activity.keyboardPopWindow.isShowing()) {
            activity.keyboardPopWindow.showPopupWindow()
        } else {
            activity.conditionPopWindow.getBinding().quantityBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().triggerPriceBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().stopLossBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().stopProfitBox.setBackgroundResource(R.drawable.e)
        }
        activity.conditionPopWindow.getBinding().orderPriceBox.setBackgroundResource(R.drawable.Q)
    }

    /**
     * Focuses triggerPriceBox with tabIndex 1 and keyboard type 2; the hint comes from the same
     * editMode and contractCode choice as in onTab2Selected.
     */
    override fun onTab1Selected() {
        activity.tabIndex = 1
        // The ExchangeCache key is the contract code with "0" appended, the same key onConfirm
        // uses. In edit mode the code comes from orderBean instead of activity.contractCode.
        if (activity.editMode == 0) {
            if (activity.contractCode.isEmpty()) {
                activity.keyboardPopWindow.setHintText(activity.getString(R.string.d))
            } else {
                activity.keyboardPopWindow.setHintText(
                    activity.getString(
                        R.string.J6, ExchangeCache.getExchangeBean(activity.contractCode + "0")?.tickSize
                    )
                )
            }
        } else {
            activity.keyboardPopWindow.setHintText(
                activity.getString(
                    R.string.J6, ExchangeCache.getExchangeBean(activity.orderBean?.contractCode + "0")?.tickSize
                )
            )
        }
        activity.keyboardPopWindow.setKeyboardType(2)
        if (!activity.keyboardPopWindow.isShowing()) {
            activity.keyboardPopWindow.showPopupWindow()
        } else {
            activity.conditionPopWindow.getBinding().quantityBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().orderPriceBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().stopLossBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().stopProfitBox.setBackgroundResource(R.drawable.e)
        }
        activity.conditionPopWindow.getBinding().triggerPriceBox.setBackgroundResource(R.drawable.Q)
    }


    /**
     * Focuses quantityBox with keyboard type 1 and the fixed hint K6. Unlike the price fields it
     * makes no ExchangeCache lookup, so it behaves the same with or without a selected contract.
     */
    override fun onTab0Selected() {
        activity.tabIndex = 0
        activity.keyboardPopWindow.setKeyboardType(1)
        activity.keyboardPopWindow.setHintText(activity.getString(R.string.K6))
        if (!activity.keyboardPopWindow.isShowing()) {
            activity.keyboardPopWindow.showPopupWindow()
        } else {
            activity.conditionPopWindow.getBinding().orderPriceBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().triggerPriceBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().stopLossBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().stopProfitBox.setBackgroundResource(R.drawable.e)
        }
        activity.conditionPopWindow.getBinding().quantityBox.setBackgroundResource(R.drawable.Q)

    }

    /**
     * Focuses stopProfitBox as tab 3 with keyboard type 2 and hint I2; onTab4Selected is the same
     * for stopLossBox.
     */
    override fun onTab3Selected() {
        activity.tabIndex = 3
        activity.keyboardPopWindow.setHintText(activity.getString(R.string.I2))
        activity.keyboardPopWindow.setKeyboardType(2)
        if (!activity.keyboardPopWindow.isShowing()) {
            activity.keyboardPopWindow.showPopupWindow()
        } else {
            activity.conditionPopWindow.getBinding().quantityBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().triggerPriceBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().orderPriceBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().stopLossBox.setBackgroundResource(R.drawable.e)
        }
        activity.conditionPopWindow.getBinding().stopProfitBox.setBackgroundResource(R.drawable.Q)
    }

    override fun onTab4Selected() {
        activity.tabIndex = 4
        activity.keyboardPopWindow.setHintText(activity.getString(R.string.I2))
        activity.keyboardPopWindow.setKeyboardType(2)
        if (!activity.keyboardPopWindow.isShowing()) {
            activity.keyboardPopWindow.showPopupWindow()
        } else {
            activity.conditionPopWindow.getBinding().quantityBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().triggerPriceBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().orderPriceBox.setBackgroundResource(R.drawable.e)
            activity.conditionPopWindow.getBinding().stopProfitBox.setBackgroundResource(R.drawable.e)
        }
        activity.conditionPopWindow.getBinding().stopLossBox.setBackgroundResource(R.drawable.Q)
    }

    /**
     * Starts ContractSelectActivity with a bundle holding "type" = 2 and request code 333; this
     * listener does not read the result.
     */
    override fun onSelectContract() {
        val bundle = Bundle()
        bundle.putInt("type", 2)
        activity.baseStartActivityForResult(
            ContractSelectActivity::class.java, bundle,
            333
        )
    }

    /**
     * Validation runs in a fixed order: contract present, trigger price present, trigger price on
     * tick, optional order price on tick, then stop loss and stop profit when enabled. The first
     * failure shows a toast and returns, so the summary popup only opens when every check passes.
     */
    override fun onConfirm() {
        // The lookup always uses activity.contractCode, even in edit mode where the tab hints use
        // orderBean's code.
        val bean = ExchangeCache.getExchangeBean(activity.contractCode + "0")
        // With no contract or no trigger price the tick check below would throw
        if (bean == null) return ToastUtils.showToast(activity.getString(R.string.toast_select_contract))
        if (activity.conditionPopWindow.getBinding().triggerPriceInput.text.isEmpty()) return ToastUtils.showToast(activity.getString(R.string.toast_enter_trigger_price))
        // Each entered price must be a multiple of the contract's tick size
        if (BigDecimal(activity.conditionPopWindow.getBinding().triggerPriceInput.text.toString()).remainder(
                BigDecimal(
                    bean?.tickSize
                )
            ).compareTo(BigDecimal.ZERO) != 0
        ) {
            // Reached when the remainder is non-zero. For example, a trigger of 3502.3 with
            // tickSize 0.5 leaves 0.3 and is rejected, while 3502.5 leaves 0 and passes. compareTo
            // is used, so a zero of any scale, such as 0.0, counts as zero. The message joins h5,
            // the tick size and J0.
            ToastUtils.showToast(
                activity.getString(R.string.h5) + bean?.tickSize + activity.getString(R.string.J0)
            )
            return
        }
        activity.conditionPopWindow.getBinding().orderPriceInput.text.toString().toDoubleOrNull()?.let {
            if (BigDecimal(activity.conditionPopWindow.getBinding().orderPriceInput.text.toString()).remainder(
                    BigDecimal(
                        bean?.tickSize
                    )
                ).compareTo(BigDecimal.ZERO) != 0
            ) {
                ToastUtils.showToast(
                    activity.getString(R.string.h5) + bean?.tickSize + activity.getString(R.string.J0)
                )
                return
            }
        }
        // Stop loss and stop profit are only checked when the popup's stop profit/loss option is
        // on; otherwise their fields are ignored here and in the summary.
        if (activity.conditionPopWindow.isStopProfitLossEnabled) {
            val stopLossInput = activity.conditionPopWindow.getBinding().stopLossInput
            val stopProfitInput = activity.conditionPopWindow.getBinding().stopProfitInput

            // A value that parses to zero, such as "0" or "0.00", counts as not set, the same as
            // an empty field, so no tick or price check runs for it.
            var hasStopLoss = false
            if (stopLossInput.text.isNotEmpty()) {
                if (stopLossInput.text.toString().toDouble() != 0.0) {
                    hasStopLoss = true
                }
            }
            if (hasStopLoss) {
                stopLossInput.text.toString().toDoubleOrNull()?.let {
                    if (BigDecimal(stopLossInput.text.toString()).remainder(
                            BigDecimal(
                                bean?.tickSize
                            )
                        ).compareTo(BigDecimal.ZERO) != 0
                    ) {
                        ToastUtils.showToast(
                            activity.getString(R.string.h5) + bean?.tickSize + activity.getString(
                                R.string.J0
                            )
                        )
                        return
                    }
                }
                // With direction 1, a stop loss must be strictly below lastPrice; otherwise it
                // must be strictly above. For example, with lastPrice 100 and direction 1, a stop
                // loss of 100 gets toast m0, while 99.5 passes.
                if (activity.conditionPopWindow.direction == 1) {
                    if (stopLossInput.text.toString()
                            .toDouble() >= activity.lastPrice
                    ) {
                        ToastUtils.showToast(activity.getString(R.string.m0))
                        return
                    }
                } else {
                    if (stopLossInput.text.toString()
                            .toDouble() <= activity.lastPrice
                    ) {
                        ToastUtils.showToast(activity.getString(R.string.n0))
                        return
                    }
                }
            }
            // Same zero-means-unset rule as for the stop loss.
            var hasStopProfit = false
            if (stopProfitInput.text.isNotEmpty()) {
                if (stopProfitInput.text.toString().toDouble() != 0.0) {
                    hasStopProfit = true
                }
            }
            if (hasStopProfit) {
                stopProfitInput.text.toString().toDoubleOrNull()?.let {
                    if (BigDecimal(stopProfitInput.text.toString()).remainder(
                            BigDecimal(
                                bean?.tickSize
                            )
                        ).compareTo(BigDecimal.ZERO) != 0
                    ) {
                        ToastUtils.showToast(
                            activity.getString(R.string.h5) + bean?.tickSize + activity.getString(
                                R.string.J0
                            )
                        )
                        return
                    }
                }
                // The price rule is the reverse of the stop loss. With direction 1 a stop profit
                // must be strictly above lastPrice; otherwise strictly below. For example, with
                // lastPrice 100 and direction 2, a stop profit of 100.5 gets toast p0.
                if (activity.conditionPopWindow.direction == 1) {
                    if (stopProfitInput.text.toString()
                            .toDouble() <= activity.lastPrice
                    ) {
                        ToastUtils.showToast(activity.getString(R.string.o0))
                        return
                    }
                } else {
                    if (stopProfitInput.text.toString()
                            .toDouble() >= activity.lastPrice
                    ) {
                        ToastUtils.showToast(activity.getString(R.string.p0))
                        return
                    }
                }
            }
        }

        // summaryBuffer lives on the activity and is reused on every confirm, so it is emptied
        // first, or earlier summaries would stay in front of this one.
        activity.summaryBuffer.setLength(0)
        // The summary is built in a fixed sequence: header, trigger condition and price, trade
        // mode text, direction text, volume, contract name, validity, then optional stop lines.
        activity.summaryBuffer.append(activity.getString(R.string.e7) + ":\n")
        activity.summaryBuffer.append(activity.getString(R.string.o1))
        // A triggerCondition of 1 gives "> ="; any other value gives "< =".
        activity.summaryBuffer.append(if (conditionPopWindow.triggerCondition == 1) "> =" else "< =")
        activity.summaryBuffer.append(activity.conditionPopWindow.getBinding().triggerPriceInput.text.toString())
        activity.summaryBuffer.append(activity.getString(R.string.Y6))
        // A tradeMode of 0 selects x6; any other mode selects V8.
        activity.summaryBuffer.append(
            if (activity.tradeMode == 0) {
                activity.getString(R.string.x6)
            } else {
                activity.getString(R.string.V8)
            }
        )
        // Direction 1 selects F3; any other direction selects G3, matching the split used by the
        // stop price checks.
        activity.summaryBuffer.append(
            if (conditionPopWindow.direction == 1) {
                activity.getString(R.string.F3)
            } else {
                activity.getString(R.string.G3)
            }
        )
        // The volume is appended exactly as typed, followed by the unit text V5.
        activity.summaryBuffer.append(
            activity.conditionPopWindow.getBinding().volumeInput.text.toString() + activity.getString(R.string.V5)
        )
        // Uses the same cache key as the check at the top of onConfirm, so it names the contract
        // that was validated.
        activity.summaryBuffer.append(ExchangeCache.getExchangeBean(activity.contractCode + "0")?.contractName + ",")
        activity.summaryBuffer.append(activity.getString(R.string.c2))
        // A validityType of 0 selects e1; any other value selects K9.
        activity.summaryBuffer.append(
            if (activity.conditionPopWindow.validityType == 0) {
                activity.getString(R.string.e1)
            } else {
                activity.getString(R.string.K9)
            }
        )
        // The stop lines repeat the non-empty, non-zero test from validation, so a stop value that
        // was treated as unset is never described.
        if (activity.conditionPopWindow.isStopProfitLossEnabled) {
            val stopLossInput = activity.conditionPopWindow.getBinding().stopLossInput
            val stopProfitInput = activity.conditionPopWindow.getBinding().stopProfitInput
            val volumeInput = activity.conditionPopWindow.getBinding().volumeInput
            // When both stops are set, one combined header (N9 plus Ja) comes first. The stop-loss
            // line uses "< =", then pb separates it from the stop-profit line, which uses "> =".
            // Both lines repeat the full volume.
            if (stopLossInput.text.isNotEmpty() && stopLossInput.text.toString().toDouble() != 0.0
                &&  stopProfitInput.text.isNotEmpty() && stopProfitInput.text.toString().toDouble() != 0.0
            ) {
                activity.summaryBuffer.append(activity.getString(R.string.N9))
                activity.summaryBuffer.append(activity.getString(R.string.Ja))
                activity.summaryBuffer.append(
                    (activity.getString(R.string.q2) + "< =" + stopLossInput.text + activity.getString(
                        R.string.b7
                    ) + volumeInput.text
                            + activity.getString(R.string.V5))
                )
                activity.summaryBuffer.append(activity.getString(R.string.pb))
                activity.summaryBuffer.append(
                    (activity.getString(R.string.q2) + "> =" + stopProfitInput.text + activity.getString(
                        R.string.b7
                    ) + volumeInput.text
                            + activity.getString(R.string.V5))
                )
            } else {
                // When only one stop is set, it gets its own header, O9 for stop loss or P9 for
                // stop profit, followed by qb.
                if (stopLossInput.text.isNotEmpty() && stopLossInput.text.toString().toDouble() != 0.0) {
                    activity.summaryBuffer.append(activity.getString(R.string.O9))
                    activity.summaryBuffer.append(activity.getString(R.string.qb))
                    activity.summaryBuffer.append(
                        (activity.getString(R.string.q2) + "< =" + stopLossInput.text + activity.getString(
                            R.string.b7
                        ) + volumeInput.text
                                + activity.getString(R.string.V5))
                    )
                }
                if (stopProfitInput.text.isNotEmpty() && stopProfitInput.text.toString().toDouble() != 0.0) {
                    activity.summaryBuffer.append(activity.getString(R.string.P9))
                    activity.summaryBuffer.append(activity.getString(R.string.qb))
                    activity.summaryBuffer.append(
                        (activity.getString(R.string.q2) + "> =" + stopProfitInput.text + activity.getString(
                            R.string.b7
                        ) + volumeInput.text
                                + activity.getString(R.string.V5))
                    )
                }
            }
        }
        // The buttons are reset before the title and content are set and the popup is shown.
        // onConfirm itself places no order; it ends by showing the summary.
        activity.defaultPopWindow.initButtons()
        activity.defaultPopWindow.setTitleAndContent(
            activity.getString(R.string.x7), activity.summaryBuffer.toString()
        )
        activity.defaultPopWindow.showPopupWindow()
    }

    /**
     * Does nothing when the condition popup is dismissed; the keyboard and box highlights are left
     * as they are.
     */
    override fun dismiss() {

    }
}
