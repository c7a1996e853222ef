/*
 * Responds to the callbacks of the condition-order window on behalf of a TradeOrderActivity2,
 * reading and writing that activity's state directly. Each tab callback sets activity.tabIndex,
 * gives the shared keyboardPopWindow a hint and a keyboard type, opens the keyboard if it is
 * hidden, and moves the selected background among the five input boxes. onSelectContract and
 * dismiss close the keyboard first, and dismiss also clears both contract codes and calls
 * unsubscribeQuote. onConfirm checks the form in a fixed order and stops with a toast at the first
 * failure. If every check passes, it writes a text summary into activity.summaryBuffer and shows
 * it in activity.confirmPopWindow.
 */
package dark.ui.trade

import android.os.Bundle
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.popwindow.ConditionPopWindow
import com.zdfutures.www.utils.ToastUtils
import dark.trade.order.ContractSelectActivity
import dark.trade.order.TradeOrderActivity2
import java.math.BigDecimal

/**
 * Handles the condition-order window: each selector sets activity.tabIndex (lots 0, trigger price
 * 1, order price 2, take-profit 3, stop-loss 4), swaps the keyboard's input type and hint, and
 * moves the highlight; onConfirm checks the form and builds the summary.
 */
class TradeOrderActivity2ConditionListener(
    private val activity: TradeOrderActivity2,
    private val conditionWindow: ConditionPopWindow
) : ConditionPopWindow.ConditionListener {
    /**
     * The position argument is ignored, because field selection is handled by the onTabNSelected
     * callbacks.
     */
    override fun onIndexChanged(position: Int) {}
    /**
     * Closes the keyboard only if it is open, then blanks both contract-code fields so that the
     * next use of the window starts with no contract, and calls unsubscribeQuote on the activity.
     */
    override fun dismiss() {
        if (activity.keyboardPopWindow.isShowing()) {
            activity.keyboardPopWindow.dismiss()
        }
        activity.contractCode = ""
        activity.currentContractCode = ""
        activity.unsubscribeQuote()
    }

    override fun onTab1Selected() {
        activity.tabIndex = 1
        // With editMode 0 the tick size comes from activity.contractCode; otherwise it comes from
        // the selected order's contract.
        if (activity.editMode == 0) {
            // With no contract chosen there is no tick size to show, so the hint asks the user to
            // select a contract instead.
            if (activity.contractCode.isEmpty()) {
                activity.keyboardPopWindow.setHintText(activity.getString(R.string.hint_select_contract))
            } else {
                // The ExchangeCache key is the contract code with "0" appended, the same key form
                // that onConfirm uses. A null bean or tickSize is passed to the format string as
                // is.
                activity.keyboardPopWindow.setHintText(
                    activity.getString(
                        R.string.hint_price_tick,
                        ExchangeCache.getExchangeBean(activity.contractCode + "0")?.tickSize
                    )
                )
            }
        } else {
            activity.keyboardPopWindow.setHintText(
                activity.getString(
                    R.string.hint_price_tick,
                    ExchangeCache.getExchangeBean(activity.selectedOrder?.contractCode.toString() + "0")?.tickSize
                )
            )
        }
        // Trigger price uses keyboard type 2, the same type as the stop prices, while order price
        // uses 4 and lots uses 1.
        activity.keyboardPopWindow.setKeyboardType(2)
        // The other four boxes are reset to the normal background only when the keyboard was
        // already open. When it was closed, this branch only opens it. In both cases the trigger
        // box is then marked as selected.
        if (!activity.keyboardPopWindow.isShowing()) {
            activity.keyboardPopWindow.showPopupWindow()
        } else {
            activity.conditionPopWindow.getBinding().quantityBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().orderPriceBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().stopLossBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().stopProfitBox.setBackgroundResource(R.drawable.bg_input_normal)
        }
        activity.conditionPopWindow.getBinding().triggerPriceBox.setBackgroundResource(R.drawable.bg_input_selected)
    }

    override fun onTab2Selected() {
        // Follows the same hint logic as onTab1Selected (tick size from contractCode or from the
        // selected order), but for the order-price field.
        activity.tabIndex = 2
        if (activity.editMode == 0) {
            if (activity.contractCode.isEmpty()) {
                activity.keyboardPopWindow.setHintText(activity.getString(R.string.hint_select_contract))
            } else {
                activity.keyboardPopWindow.setHintText(
                    activity.getString(
                        R.string.hint_price_tick,
                        ExchangeCache.getExchangeBean(activity.contractCode + "0")?.tickSize
                    )
                )
            }
        } else {
            activity.keyboardPopWindow.setHintText(
                activity.getString(
                    R.string.hint_price_tick,
                    ExchangeCache.getExchangeBean(activity.selectedOrder?.contractCode.toString() + "0")?.tickSize
                )
            )
        }
        // The order-price field is the only one that uses keyboard type 4.
        activity.keyboardPopWindow.setKeyboardType(4)
        if (!activity.keyboardPopWindow.isShowing()) {
            activity.keyboardPopWindow.showPopupWindow()
        } else {
            activity.conditionPopWindow.getBinding().quantityBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().triggerPriceBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().stopLossBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().stopProfitBox.setBackgroundResource(R.drawable.bg_input_normal)
        }
        activity.conditionPopWindow.getBinding().orderPriceBox.setBackgroundResource(R.drawable.bg_input_selected)
    }


    override fun onTab3Selected() {
        // Index 3 highlights stopProfitBox below. The hint is the generic stop-price text, with no
        // tick size, even though onConfirm later checks the value against the tick size.
        activity.tabIndex = 3
        activity.keyboardPopWindow.setHintText(activity.getString(R.string.hint_stop_price))
        activity.keyboardPopWindow.setKeyboardType(2)
        if (!activity.keyboardPopWindow.isShowing()) {
            activity.keyboardPopWindow.showPopupWindow()
        } else {
            activity.conditionPopWindow.getBinding().quantityBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().triggerPriceBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().orderPriceBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().stopLossBox.setBackgroundResource(R.drawable.bg_input_normal)
        }
        activity.conditionPopWindow.getBinding().stopProfitBox.setBackgroundResource(R.drawable.bg_input_selected)
    }


    /**
     * The keyboard is closed before the contract picker starts, so it is not left open over the
     * other screen.
     */
    override fun onSelectContract() {
        if (activity.keyboardPopWindow.isShowing()) {
            activity.keyboardPopWindow.dismiss()
        }
        val bundle = Bundle()
        // ContractSelectActivity is started with "type" set to 2 and request code 333 in the
        // bundle handed to baseStartActivityForResult.
        bundle.putInt("type", 2)
        activity.baseStartActivityForResult(ContractSelectActivity::class.java, bundle, 333)
    }

    override fun onTab0Selected() {
        // Lots entry uses keyboard type 1 and a default hint with no tick size, because a volume
        // does not depend on the contract's price step.
        activity.tabIndex = 0
        activity.keyboardPopWindow.setKeyboardType(1)
        activity.keyboardPopWindow.setHintText(activity.getString(R.string.hint_default_input))
        if (!activity.keyboardPopWindow.isShowing()) {
            activity.keyboardPopWindow.showPopupWindow()
        } else {
            activity.conditionPopWindow.getBinding().orderPriceBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().triggerPriceBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().stopLossBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().stopProfitBox.setBackgroundResource(R.drawable.bg_input_normal)
        }
        activity.conditionPopWindow.getBinding().quantityBox.setBackgroundResource(R.drawable.bg_input_selected)
    }

    override fun onTab4Selected() {
        // This mirrors onTab3Selected for the stop-loss box: same hint, same keyboard type 2, and
        // only the highlighted box differs.
        activity.tabIndex = 4
        activity.keyboardPopWindow.setHintText(activity.getString(R.string.hint_stop_price))
        activity.keyboardPopWindow.setKeyboardType(2)
        if (!activity.keyboardPopWindow.isShowing()) {
            activity.keyboardPopWindow.showPopupWindow()
        } else {
            activity.conditionPopWindow.getBinding().quantityBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().triggerPriceBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().orderPriceBox.setBackgroundResource(R.drawable.bg_input_normal)
            activity.conditionPopWindow.getBinding().stopProfitBox.setBackgroundResource(R.drawable.bg_input_normal)
        }
        activity.conditionPopWindow.getBinding().stopLossBox.setBackgroundResource(R.drawable.bg_input_selected)
    }

    /**
     * The checks run in this order: contract chosen, trigger price, order price, lots, then
     * stop-loss and take-profit if enabled. The first failure shows a toast and returns, so the
     * summary and the confirm dialog appear only when every check passes.
     */
    override fun onConfirm() {
        if (activity.contractCode.isEmpty()) {
            ToastUtils.showToast(activity.getString(R.string.toast_select_contract))
            return
        }
        // One lookup supplies the tick size for every multiple check below. It always uses
        // activity.contractCode, even in edit mode.
        val exchange:ExchangeBean? = ExchangeCache.getExchangeBean(activity.contractCode + "0")
        // Every entered price must be a multiple of the contract's tick size
        if (activity.conditionPopWindow.getBinding().triggerPriceInput.text.isEmpty()) {
            ToastUtils.showToast(activity.getString(R.string.toast_enter_trigger_price))
            return
        }else if ((BigDecimal(activity.conditionPopWindow.getBinding().triggerPriceInput.text.toString())
            .remainder(exchange?.tickSize?.toBigDecimal())).compareTo(BigDecimal.ZERO) != 0) {
          // remainder is compared with compareTo rather than equals because BigDecimal.equals also
          // compares scale. For example, 3501.4 rem 0.2 gives 0.0, which equals would not treat as
          // ZERO. With tick 0.2, 3501.3 leaves 0.1 and is rejected.
          ToastUtils.showToast(activity.getString(R.string.toast_tick_size_prefix)+exchange?.tickSize+activity.getString(R.string.toast_tick_size_suffix))
            return
        }

        if (activity.conditionPopWindow.getBinding().orderPriceInput.text.toString().isEmpty()) {
           ToastUtils.showToast(activity.getString(R.string.toast_enter_order_price))
            return
        } else if (activity.conditionPopWindow.getBinding().orderPriceInput.text.toString().toDoubleOrNull() != null) {
            // The tick check runs only when the text parses as a number. Text that does not parse
            // skips this check and moves on to the lots check.
            if ((BigDecimal(activity.conditionPopWindow.getBinding().orderPriceInput.text.toString())
                    .remainder(exchange?.tickSize?.toBigDecimal())).compareTo(BigDecimal.ZERO) != 0) {
                ToastUtils.showToast(activity.getString(R.string.toast_tick_size_prefix)+exchange?.tickSize+activity.getString(R.string.toast_tick_size_suffix))
                return
            }
        }
        // Only an empty field or the exact text "0" is rejected here. Any other text goes on to
        // the stop checks.
        if (activity.conditionPopWindow.getBinding().volumeInput.text.toString().isEmpty() || activity.conditionPopWindow.getBinding().volumeInput.text.toString() == "0") {
          ToastUtils.showToast(activity.getString(R.string.toast_enter_lots))
            return
        }

        // The stop checks run only when the window's stop-profit/loss switch is on. An empty or
        // zero stop field means that stop is unset and is not checked.
        if (activity.conditionPopWindow.isStopProfitLossEnabled) {
            val stopLossInput = activity.conditionPopWindow.getBinding().stopLossInput
            val stopProfitInput = activity.conditionPopWindow.getBinding().stopProfitInput
            // For direction 1 (buy), the stop loss must lie below activity.lastPrice. For example,
            // with lastPrice 3500, a stop of 3500 or more is rejected and 3490 passes the price
            // check.
            if (stopLossInput.text.isNotEmpty() && stopLossInput.text.toString()
                    .toDouble() != 0.0 && activity.conditionPopWindow.direction == 1
            ) {
                if (stopLossInput.text.toString()
                        .toDoubleOrNull() != null
                ) {
                    if ((BigDecimal(stopLossInput.text.toString())
                            .remainder(exchange?.tickSize?.toBigDecimal())).compareTo(BigDecimal.ZERO) != 0) {
                        ToastUtils.showToast(activity.getString(R.string.toast_tick_size_prefix)+exchange?.tickSize+activity.getString(R.string.toast_tick_size_suffix))
                        return
                    }
                }
                // This comparison runs after the tick check, so a stop-loss value must pass both
                // the tick check and the price check.
                if (stopLossInput.text.toString()
                        .toDouble() >= activity.lastPrice
                ) {
                    ToastUtils.showToast(activity.getString(R.string.toast_zsj_buy_invalid))

                    return
                }
            } else if (stopLossInput.text.isNotEmpty() && stopLossInput.text.toString()
                    .toDouble() != 0.0 && activity.conditionPopWindow.direction != 1
            ) {
                if (stopLossInput.text.toString()
                        .toDoubleOrNull() != null
                ) {
                    if ((BigDecimal(stopLossInput.text.toString())
                            .remainder(exchange?.tickSize?.toBigDecimal())).compareTo(BigDecimal.ZERO) != 0) {
                        ToastUtils.showToast(activity.getString(R.string.toast_tick_size_prefix)+exchange?.tickSize+activity.getString(R.string.toast_tick_size_suffix))
                        return
                    }
                }
                // For any direction other than 1, the rule is reversed: the stop loss must lie
                // above lastPrice. With lastPrice 3500, 3500 or less is rejected.
                if (stopLossInput.text.toString()
                        .toDouble() <= activity.lastPrice
                ) {
                    ToastUtils.showToast(activity.getString(R.string.toast_zsj_sell_invalid))

                    return
                }
            }

            // Take-profit is checked separately from stop-loss, so both, one, or neither may be
            // set. Each set value must match the tick size first.
            if (stopProfitInput.text.isNotEmpty() && stopProfitInput.text.toString().toDouble() != 0.0) {
                if (stopProfitInput.text.toString()
                        .toDoubleOrNull() != null
                ) {
                    if ((BigDecimal(stopProfitInput.text.toString())
                            .remainder(exchange?.tickSize?.toBigDecimal())).compareTo(BigDecimal.ZERO) != 0) {
                        ToastUtils.showToast(activity.getString(R.string.toast_tick_size_prefix)+exchange?.tickSize+activity.getString(R.string.toast_tick_size_suffix))
                        return
                    }
                }
                // For direction 1, take-profit must be above lastPrice; otherwise it must be
                // below. With lastPrice 3500 and direction 1, 3500 is rejected and 3510 passes.
                if (activity.conditionPopWindow.direction == 1 && stopProfitInput.text.toString()
                        .toDouble() <= activity.lastPrice
                ) {
                    ToastUtils.showToast(activity.getString(R.string.toast_zyj_buy_invalid))

                    return
                } else if (activity.conditionPopWindow.direction != 1 && stopProfitInput.text.toString()
                        .toDouble() >= activity.lastPrice
                ) {
                    ToastUtils.showToast(activity.getString(R.string.toast_zyj_sell_invalid))
                    return
                }
            }
        }
        // summaryBuffer is shared with the activity, so it is cleared before the summary is
        // written.
        activity.summaryBuffer.setLength(0)
        // The summary is built from string resources and field text in reading order: title,
        // trigger condition, action, lots, contract name, and validity.
        activity.summaryBuffer.append(activity.getString(R.string.condition_order_title) + ":\n")
        activity.summaryBuffer.append(activity.getString(R.string.condition_trigger_prefix))
        // triggerCondition 1 is shown as "> =" and any other value as "< =". The value is read
        // from the conditionWindow passed to the constructor, not from
        // activity.conditionPopWindow.
        activity.summaryBuffer.append(if (conditionWindow.triggerCondition == 1) "> =" else "< =")
        activity.summaryBuffer.append(activity.conditionPopWindow.getBinding().triggerPriceInput.text.toString())
        activity.summaryBuffer.append(activity.getString(R.string.condition_then))
        // orderMode 0 selects the open wording and any other value the close wording. Direction 1
        // selects buy and any other value sell.
        activity.summaryBuffer.append(if (activity.orderMode == 0) activity.getString(R.string.order_mode_open) else activity.getString(R.string.order_mode_close))
        activity.summaryBuffer.append(if (conditionWindow.direction == 1) activity.getString(R.string.direction_buy) else activity.getString(R.string.direction_sell))
        activity.summaryBuffer.append(activity.conditionPopWindow.getBinding().volumeInput.text.toString() + activity.getString(R.string.unit_lots))
        // The contract name comes from a fresh cache lookup with the same key as the exchange
        // value above, followed by a comma before the validity text.
        activity.summaryBuffer.append(ExchangeCache.getExchangeBean(activity.contractCode + "0")?.contractName +",")
        activity.summaryBuffer.append(activity.getString(R.string.validity_label))
        // validityType 0 selects the day wording and any other value the long wording.
        activity.summaryBuffer.append(if (activity.conditionPopWindow.validityType == 0) activity.getString(R.string.validity_day) else activity.getString(R.string.validity_long))
        // Exactly one stop section is appended when the switch is on: both stops, stop-loss only,
        // or take-profit only. Nothing is appended if both stop fields are empty or zero.
        if (activity.conditionPopWindow.isStopProfitLossEnabled) {
            val stopLossInput = activity.conditionPopWindow.getBinding().stopLossInput
            val stopProfitInput = activity.conditionPopWindow.getBinding().stopProfitInput
            val volumeInput = activity.conditionPopWindow.getBinding().volumeInput
            // Each stop line shows the selected trigger-price type, a comparison, the stop price,
            // and the full volume from volumeInput as the quantity to close.
            if (stopLossInput.text.isNotEmpty() && stopLossInput.text.toString().toDouble() != 0.0 && stopProfitInput.text.isNotEmpty() && stopProfitInput.text.toString()
                    .toDouble() != 0.0
            ) {
                activity.summaryBuffer.append(activity.getString(R.string.stop_both_title))
                activity.summaryBuffer.append(activity.getString(R.string.zsj_prefix))
                // For direction 1, stop-loss triggers at "< =" and take-profit at "> =". Other
                // directions swap the signs, matching the price checks above.
                activity.summaryBuffer.append(activity.getString(R.string.stop_when_prefix) + activity.conditionPopWindow.getBinding().triggerPriceType.text + (if (conditionWindow.direction == 1) "< =" else "> =") + stopLossInput.text + activity.getString(
                    R.string.stop_close_prefix
                ) + volumeInput.text + activity.getString(R.string.unit_lots))
                activity.summaryBuffer.append(activity.getString(R.string.zyj_prefix_after_zsj))
                activity.summaryBuffer.append(activity.getString(R.string.stop_when_prefix) + activity.conditionPopWindow.getBinding().triggerPriceType.text + (if (conditionWindow.direction == 1) "> =" else "< =") + stopProfitInput.text + activity.getString(
                    R.string.stop_close_prefix
                ) + volumeInput.text + activity.getString(R.string.unit_lots))
            } else if (stopLossInput.text.isNotEmpty() && stopLossInput.text.toString()
                    .toDouble() != 0.0
            ) {
                activity.summaryBuffer.append(activity.getString(R.string.stop_zsj_title))
                activity.summaryBuffer.append(activity.getString(R.string.zsj_prefix))
                // The condition is written with != 1, but the result maps the same as in the
                // both-stops branch: "< =" for direction 1 and "> =" otherwise.
                activity.summaryBuffer.append(activity.getString(R.string.stop_when_prefix) + activity.conditionPopWindow.getBinding().triggerPriceType.text + (if (conditionWindow.direction != 1) "> =" else "< =") + stopLossInput.text + activity.getString(
                    R.string.stop_close_prefix
                ) + volumeInput.text + activity.getString(R.string.unit_lots))
            } else if (stopProfitInput.text.isNotEmpty() && stopProfitInput.text.toString().toDouble() != 0.0) {
                activity.summaryBuffer.append(activity.getString(R.string.stop_zyj_title))
                activity.summaryBuffer.append(activity.getString(R.string.zyj_prefix))
                activity.summaryBuffer.append(activity.getString(R.string.stop_when_prefix) + activity.conditionPopWindow.getBinding().triggerPriceType.text + (if (conditionWindow.direction == 1) "> =" else "< =") + stopProfitInput.text + activity.getString(
                    R.string.stop_close_prefix
                ) + volumeInput.text + activity.getString(R.string.unit_lots))
            }
        }
        // initButtons is called before the title and content are set, and the dialog is shown last
        // with the finished summaryBuffer text.
        val popWindow = activity.confirmPopWindow
        popWindow.initButtons()
        popWindow.setTitleAndContent(
            activity.getString(R.string.confirm_dialog_title),
            activity.summaryBuffer.toString()
        )
        popWindow.showPopupWindow()
    }



}
