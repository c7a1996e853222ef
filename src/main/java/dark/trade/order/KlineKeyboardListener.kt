/*
 * Turns key presses from a numeric keypad pop-up into edits of text buffers held on KlineActivity,
 * picking the buffer from the activity's selected index: 0 main lots, 1 main price, 2 popup lots,
 * 3 popup price, 4 take profit, 5 stop loss. Count fields are edited digit by digit or handed to
 * the activity's incrementCount() and decrementCount(). Price fields step by the contract's
 * tickSize from ExchangeCache and cap fraction digits at its precisions. After each change the
 * buffer text is copied into the matching views; the main price fills the input, buy and sell
 * fields, and the close field only while hasPosition() holds. An integer price type on the
 * activity records the last choice: shortcuts set 0 to 6, main-price keypad edits set 7, and the
 * steppers read it to pick a base price when the buffer holds no number.
 */
package dark.trade.order

import android.annotation.SuppressLint
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.popwindow.KeyboardEditPopWindow
import com.zdfutures.www.utils.ToastUtils

/**
 * Holds only the activity reference. The six buffers, the selected index, the price type and all
 * views are reached through KlineActivity, so this listener keeps no state of its own between
 * presses.
 */
class KlineKeyboardListener(private val activity: KlineActivity) : KeyboardEditPopWindow.KeyboardListener {

    /**
     * Steps the selected field down by one unit. Counts (indices 0, 2, 4 and 5) go to
     * activity.decrementCount() with their buffer and view, so any lower bound is decided there.
     * Prices (1 and 3) go down by one tickSize, and a numeric buffer below one tick drops to 0.0.
     */
    override fun onDecrement() {
        // An index outside 0 to 5 matches no branch, so the press changes nothing.
        when (KlineActivity.getSelectedIndex(activity)) {
            0 -> {
                activity.decrementCount(activity.bufferMainLots, KlineActivity.getBinding(activity).shoushu)
            }
            1 -> {
                // The tick lookup key is the contract code followed by the text of
                // isMainConnection(), e.g. code "ABC" with true gives "ABCtrue". With no match the
                // price is left unchanged, but the fields below are still redrawn and the price
                // type still becomes 7.
                val tickInfo = ExchangeCache.getExchangeBean(KlineActivity.getExchangeBean(activity)?.contractCode + KlineActivity.getExchangeBean(activity)?.isMainConnection())
                if (tickInfo != null) {
                    // An empty buffer is first seeded from getLastPrice(), formatted
                    // to the bean's precisions, or 2 digits when there is no bean. The seed is
                    // numeric, so the check below sends it through the subtraction branch in the
                    // same call.
                    if (activity.bufferMainPrice.length == 0) {
                        // For example, with last price 100 and tick 1 the buffer is seeded with
                        // 100 as formatted and ends this same press at 99.
                        activity.bufferMainPrice.append(ToastUtils.formatDecimal(KlineActivity.getLastPrice(activity), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                        KlineActivity.getBinding(activity).priceInputText.text = activity.bufferMainPrice.toString()
                        KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferMainPrice.toString()
                        KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferMainPrice.toString()
                        // The close field is written only while the activity reports a position, a
                        // rule that every main-price redraw in this class follows.
                        if (KlineActivity.hasPosition(activity)) {
                            KlineActivity.getBinding(activity).closePriceText.text = activity.bufferMainPrice.toString()
                        }
                    }
                    // For non-numeric content the base depends on the price type: 0, 1, 2, 3 and 6
                    // use getLastPrice(), 4 uses getAskPrice1() and 5 uses getBidPrice1(). Any other type
                    // appends nothing.
                    if (activity.bufferMainPrice.toString().toDoubleOrNull() == null) {
                        when (KlineActivity.getPriceType(activity)) {
                            0, 1, 2, 3, 6 -> {
                                activity.bufferMainPrice.append(ToastUtils.formatDecimal(KlineActivity.getLastPrice(activity) - tickInfo.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                            }
                            4 -> {
                                activity.bufferMainPrice.append(ToastUtils.formatDecimal(KlineActivity.getAskPrice1(activity) - tickInfo.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                            }
                            5 -> {
                                activity.bufferMainPrice.append(ToastUtils.formatDecimal(KlineActivity.getBidPrice1(activity) - tickInfo.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                            }
                        }
                        KlineActivity.getBinding(activity).priceInputText.text = activity.bufferMainPrice.toString()
                        KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferMainPrice.toString()
                        KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferMainPrice.toString()
                        if (KlineActivity.hasPosition(activity)) {
                            KlineActivity.getBinding(activity).closePriceText.text = activity.bufferMainPrice.toString()
                        }
                    } else {
                        val current = activity.bufferMainPrice.toString().toDouble()
                        // 不足一个tick时置为0
                        if (current >= tickInfo.tickSize.toDouble()) {
                            // For example, current 100.5 and tick 0.5 give 100.0, written with the
                            // bean's precisions or 2 digits when there is no bean.
                            val result = current - tickInfo.tickSize.toDouble()
                            activity.bufferMainPrice.clear()
                            activity.bufferMainPrice.append(ToastUtils.formatDecimal(result, KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                        } else {
                            activity.bufferMainPrice.clear()
                            // Appending the Double 0.0 writes the text "0.0" without going through
                            // formatDecimal, so the bean's precisions do not apply to it.
                            activity.bufferMainPrice.append(0.0)
                        }
                    }
                }
                // This redraw runs whether or not tick info was found, so the four fields always
                // end up showing the buffer; with no tick info they show its unchanged text.
                KlineActivity.getBinding(activity).priceInputText.text = activity.bufferMainPrice.toString()
                KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferMainPrice.toString()
                KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferMainPrice.toString()
                if (KlineActivity.hasPosition(activity)) {
                    KlineActivity.getBinding(activity).closePriceText.text = activity.bufferMainPrice.toString()
                }
                // Every keypad edit of bufferMainPrice sets price type 7. The quote shortcuts use 1, 3, 4
                // and 5, and the label resets use 0, 2 and 6.
                KlineActivity.setPriceType(activity, 7)
            }
            2 -> {
                // Popup lots: decrementCount() receives bufferLots and the popup's volumeView.
                activity.decrementCount(activity.bufferLots, KlineActivity.getLossUpPopWindow(activity).getBinding().volumeView)
            }
            3 -> {
                // Same stepping as case 1, but on bufferPopupPrice and the popup's priceText only. The main
                // screen fields and the price type are not touched.
                val tickInfo = ExchangeCache.getExchangeBean(KlineActivity.getExchangeBean(activity)?.contractCode + KlineActivity.getExchangeBean(activity)?.isMainConnection())
                if (tickInfo != null) {
                    // Seeding always uses getLastPrice(), whatever the price type, and only the
                    // popup's priceView is redrawn.
                    if (activity.bufferPopupPrice.length == 0) {
                        activity.bufferPopupPrice.append(ToastUtils.formatDecimal(KlineActivity.getLastPrice(activity), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                        KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferPopupPrice.toString()
                    }
                    if (activity.bufferPopupPrice.toString().toDoubleOrNull() == null) {
                        // The non-numeric text is dropped before the base minus one tick is
                        // appended, so the buffer then holds only the new number; a price type
                        // outside 0 to 6 leaves it empty.
                        activity.bufferPopupPrice.clear()
                        when (KlineActivity.getPriceType(activity)) {
                            0, 1, 2, 3, 6 -> {
                                activity.bufferPopupPrice.append(ToastUtils.formatDecimal(KlineActivity.getLastPrice(activity) - tickInfo.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                            }
                            4 -> {
                                activity.bufferPopupPrice.append(ToastUtils.formatDecimal(KlineActivity.getAskPrice1(activity) - tickInfo.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                            }
                            5 -> {
                                activity.bufferPopupPrice.append(ToastUtils.formatDecimal(KlineActivity.getBidPrice1(activity) - tickInfo.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                            }
                        }
                        KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferPopupPrice.toString()
                    } else {
                        // For example, a popup price of 5.25 with tick 0.05 steps to 5.2 as
                        // formatted, while 0.03 with the same tick is below one tick and becomes
                        // 0.0.
                        val current = activity.bufferPopupPrice.toString().toDouble()
                        // 不足一个tick时置为0
                        if (current >= tickInfo.tickSize.toDouble()) {
                            val result = current - tickInfo.tickSize.toDouble()
                            activity.bufferPopupPrice.clear()
                            activity.bufferPopupPrice.append(ToastUtils.formatDecimal(result, KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                        } else {
                            activity.bufferPopupPrice.clear()
                            activity.bufferPopupPrice.append(0.0)
                        }
                    }
                }
                // Redrawn even when no tick info was found, the same as the main price path.
                KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferPopupPrice.toString()
            }
            4 -> {
                // Take profit counts go through decrementCount() with the popup's takeProfitView.
                activity.decrementCount(activity.bufferTakeProfit, KlineActivity.getLossUpPopWindow(activity).getBinding().takeProfitView)
            }
            5 -> {
                // Stop loss counts go through decrementCount() with the popup's stopLossView.
                activity.decrementCount(activity.bufferStopLoss, KlineActivity.getLossUpPopWindow(activity).getBinding().stopLossView)
            }
        }
    }

    /**
     * Applies one key press to the buffer of the field chosen by getSelectedIndex(). digit may also
     * be ".".
     */
    override fun appendDigit(digit: String) {
        when (KlineActivity.getSelectedIndex(activity)) {
            0 -> {
                 // Count buffers take at most five characters. With "12345" in the buffer, further
                 // keys are ignored and the view is not redrawn.
                 if (activity.bufferMainLots.length < 5) {
                     if (activity.bufferMainLots.length == 1){
                         // A buffer holding only "0" is emptied first, so "0" followed by "7"
                         // reads "7" and not "07".
                         if (activity.bufferMainLots.toString().toInt() == 0){
                             activity.bufferMainLots.clear()
                         }
                     }
                    activity.bufferMainLots.append(digit)
                     KlineActivity.getBinding(activity).shoushu.text = activity.bufferMainLots.toString()
                }
            }
            1 -> {
                // A point is refused on an empty main price and when one is already there.
                // split(".") gives two parts exactly when one point exists; for example, "12.5"
                // splits into "12" and "5".
                if (digit == "."){
                    if (activity.bufferMainPrice.length == 0) return
                    if (activity.bufferMainPrice.split(".").size == 2){
                        return
                    }
                }
                // This is set before the tick lookup, so the price type becomes 7 even when the key is
                // then ignored or no tick info is found.
                KlineActivity.setPriceType(activity, 7)
                val tickInfo = ExchangeCache.getExchangeBean(KlineActivity.getExchangeBean(activity)?.contractCode + KlineActivity.getExchangeBean(activity)?.isMainConnection())
                if (tickInfo!=null){
                    // With a point present, fraction digits are capped at tickInfo.precisions. At
                    // precisions 2, "12.34" ignores further keys while "12.3" takes one more. The
                    // cap comes from the ExchangeCache entry, while formatting elsewhere uses the
                    // activity's exchange bean.
                    val parts = activity.bufferMainPrice.split(".")
                    if (parts.size == 2){
                        if (parts[1].length < tickInfo.precisions ){
                            activity.bufferMainPrice.append(digit)
                            KlineActivity.getBinding(activity).priceInputText.text = activity.bufferMainPrice.toString()
                            KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferMainPrice.toString()
                            KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferMainPrice.toString()
                            if (KlineActivity.hasPosition(activity)){
                                KlineActivity.getBinding(activity).closePriceText.text = activity.bufferMainPrice.toString()
                            }
                        }
                    }else{
                        // With no point yet, a lone "0" is replaced by a following digit but kept
                        // before a point, so "0" followed by "." gives "0.".
                        if (activity.bufferMainPrice.length == 1){
                            if (activity.bufferMainPrice.toString().toInt() == 0 && digit!="." && digit!="."){
                                activity.bufferMainPrice.clear()
                            }
                        }
                        // Text that does not parse as a number, including the empty buffer, is
                        // cleared so that the key starts a fresh value.
                        if (activity.bufferMainPrice.toString().toDoubleOrNull()==null){
                            activity.bufferMainPrice.clear()
                        }
                        // The integer part of the main price has no length cap.
                        activity.bufferMainPrice.append(digit)
                        KlineActivity.getBinding(activity).priceInputText.text = activity.bufferMainPrice.toString()
                        KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferMainPrice.toString()
                        KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferMainPrice.toString()
                        if (KlineActivity.hasPosition(activity)){
                            KlineActivity.getBinding(activity).closePriceText.text = activity.bufferMainPrice.toString()
                        }
                    }
                }

            }
            2 -> {
                // Same five-character cap and lone-zero replacement as the main lots, applied to
                // the popup lots and its volumeView.
                if (activity.bufferLots.length < 5) {
                    if (activity.bufferLots.length == 1){
                        if (activity.bufferLots.toString().toInt() == 0){
                            activity.bufferLots.clear()
                        }
                    }
                    activity.bufferLots.append(digit)
                    KlineActivity.getLossUpPopWindow(activity).getBinding().volumeView.text = activity.bufferLots.toString()
                }
            }
            3 -> {
                // Only a second point is refused here, so an empty popup buffer accepts "." as its
                // first character. This field never changes the price type.
                if (digit == "."){
                    if (activity.bufferPopupPrice.split(".").size == 2){
                        return
                    }
                }
                //检测小数位 限制输入   100  小数位2  0.00
                val tickInfo = ExchangeCache.getExchangeBean(KlineActivity.getExchangeBean(activity)?.contractCode + KlineActivity.getExchangeBean(activity)?.isMainConnection())
                if (tickInfo!=null) {
                    //判断是否存在小数点.
                    val parts = activity.bufferPopupPrice.split(".")
                    // The fraction cap works as in case 1. At precisions 2, "3.14" refuses a third
                    // fraction digit and the view is not redrawn.
                    if (parts.size == 2){
                        if (parts[1].length < tickInfo.precisions ){
                            activity.bufferPopupPrice.append(digit)
                            KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferPopupPrice.toString()
                        }
                    }else{
                        //不存在 输入0 直接替换0
                        if (activity.bufferPopupPrice.length == 1){
                            // toIntOrNull() returns null for a lone ".", so that buffer is kept
                            // and the key is appended after it.
                            if (activity.bufferPopupPrice.toString().toIntOrNull() == 0 && digit!="."){
                                activity.bufferPopupPrice.clear()
                            }
                        }
                        // As with the main price, the integer part has no length cap.
                        activity.bufferPopupPrice.append(digit)
                        KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferPopupPrice.toString()
                    }
                }
            }
            4 -> {
                // Take profit follows the same five-character cap and lone-zero replacement as the
                // lots fields.
                if (activity.bufferTakeProfit.length < 5) {
                    if (activity.bufferTakeProfit.length == 1){
                        if (activity.bufferTakeProfit.toString().toInt() == 0){
                            activity.bufferTakeProfit.clear()
                        }
                    }
                    activity.bufferTakeProfit.append(digit)
                    KlineActivity.getLossUpPopWindow(activity).getBinding().takeProfitView.text = activity.bufferTakeProfit.toString()
                }
            }
            5 -> {
                // Stop loss follows the same five-character cap and lone-zero replacement as the
                // lots fields.
                if (activity.bufferStopLoss.length < 5) {
                    if (activity.bufferStopLoss.length == 1){
                        if (activity.bufferStopLoss.toString().toInt() == 0){
                            activity.bufferStopLoss.clear()
                        }
                    }
                    activity.bufferStopLoss.append(digit)
                    KlineActivity.getLossUpPopWindow(activity).getBinding().stopLossView.text=activity.bufferStopLoss.toString()
                }
            }
        }
    }

    /**
     * Deletes the last character of the selected buffer. Count fields show "0" when they are
     * already empty, and price fields shrink only while their text parses as a number.
     */
    override fun onBackspace() {
        when (KlineActivity.getSelectedIndex(activity)) {
            0 -> {
                // Only the view shows "0" and the buffer stays empty. Deleting the last remaining
                // character instead leaves the view with empty text.
                if (activity.bufferMainLots.length == 0)
                    KlineActivity.getBinding(activity).shoushu.text="0"
                else{
                    activity.bufferMainLots.deleteCharAt(activity.bufferMainLots.length - 1)
                    KlineActivity.getBinding(activity).shoushu.text = activity.bufferMainLots.toString()
                }
            }
            1 -> {
               if (activity.bufferMainPrice.toString().toDoubleOrNull()!=null){
                   activity.bufferMainPrice.deleteCharAt(activity.bufferMainPrice.length - 1)
                   KlineActivity.getBinding(activity).priceInputText.text = activity.bufferMainPrice.toString()
                   KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferMainPrice.toString()
                   KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferMainPrice.toString()
                   if (KlineActivity.hasPosition(activity)){
                       KlineActivity.getBinding(activity).closePriceText.text = activity.bufferMainPrice.toString()
                   }
               }
                // Set on every backspace in this field, even when nothing was deleted.
                KlineActivity.setPriceType(activity, 7)
            }
            2 -> {
                if (activity.bufferLots.length == 0)
                    KlineActivity.getLossUpPopWindow(activity).getBinding().volumeView.text="0"
                else{
                    activity.bufferLots.deleteCharAt(activity.bufferLots.length - 1)
                    KlineActivity.getLossUpPopWindow(activity).getBinding().volumeView.text = activity.bufferLots.toString()
                }
            }
            3 -> {
                // Same parse guard as case 1, but only the popup's priceView is redrawn and the
                // price type is left alone.
                if (activity.bufferPopupPrice.toString().toDoubleOrNull()!=null){
                    activity.bufferPopupPrice.deleteCharAt(activity.bufferPopupPrice.length - 1)
                    KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text=activity.bufferPopupPrice.toString()
                }
            }
            4 -> {
                if (activity.bufferTakeProfit.length == 0)
                    KlineActivity.getLossUpPopWindow(activity).getBinding().takeProfitView.text="0"
                else{
                    activity.bufferTakeProfit.deleteCharAt(activity.bufferTakeProfit.length - 1)
                    KlineActivity.getLossUpPopWindow(activity).getBinding().takeProfitView.text = activity.bufferTakeProfit.toString()
                }
            }
            5 -> {
                if (activity.bufferStopLoss.length == 0)
                    KlineActivity.getLossUpPopWindow(activity).getBinding().stopLossView.text="0"
                else{
                    activity.bufferStopLoss.deleteCharAt(activity.bufferStopLoss.length - 1)
                    KlineActivity.getLossUpPopWindow(activity).getBinding().stopLossView.text = activity.bufferStopLoss.toString()
                }
            }
        }
    }

    /**
     * The quote shortcuts show a label in priceInputText and the live quote in the buy, sell and
     * close fields. bufferMainPrice is not changed. The price type is set before the null check, so it
     * changes even when there is no exchange bean.
     */
    override fun onLastPrice() {
        // Type 1 makes a later tick step start from getLastPrice() when the buffer holds no
        // number.
        KlineActivity.setPriceType(activity, 1)
        val exchangeBean = KlineActivity.getExchangeBean(activity)
        if (exchangeBean!=null){
            KlineActivity.getBinding(activity).priceInputText.text = activity.getString(R.string.last_price_label)
            // MarketDataCache is keyed by the contract code alone, while the tick lookups key
            // ExchangeCache by code plus the connection flag. The quote lp is shown as plain
            // toString() text, without formatting to any precision.
            KlineActivity.getBinding(activity).buyPriceText.text = MarketDataCache.getMarketData(exchangeBean.contractCode ?: "")?.data?.lp.toString()
            KlineActivity.getBinding(activity).sellPriceText.text = MarketDataCache.getMarketData(exchangeBean.contractCode ?: "")?.data?.lp.toString()
            if (KlineActivity.hasPosition(activity)){
                KlineActivity.getBinding(activity).closePriceText.text = MarketDataCache.getMarketData(exchangeBean.contractCode ?: "")?.data?.lp.toString()
            }
        }

    }

    /**
     * Type 4 makes a later tick step on non-numeric text start from getAskPrice1(). The ask ap1
     * fills the buy, sell and close fields alike.
     */
    override fun selectAsk1() {
        KlineActivity.setPriceType(activity, 4)
        val exchangeBean = KlineActivity.getExchangeBean(activity)
        if (exchangeBean!=null){
            KlineActivity.getBinding(activity).priceInputText.text = activity.getString(R.string.ask_price_label)
            KlineActivity.getBinding(activity).buyPriceText.text = MarketDataCache.getMarketData(exchangeBean.contractCode ?: "")?.data?.ap1.toString()
            KlineActivity.getBinding(activity).sellPriceText.text = MarketDataCache.getMarketData(exchangeBean.contractCode ?: "")?.data?.ap1.toString()
            if (KlineActivity.hasPosition(activity)){
                KlineActivity.getBinding(activity).closePriceText.text = MarketDataCache.getMarketData(exchangeBean.contractCode ?: "")?.data?.ap1.toString()
            }
        }
    }

    /**
     * Type 5 pairs with getBidPrice1() in the steppers. The bid bp1 fills all three quote fields.
     */
    override fun selectBid1() {
        KlineActivity.setPriceType(activity, 5)
        val exchangeBean = KlineActivity.getExchangeBean(activity)
        if (exchangeBean!=null){
            KlineActivity.getBinding(activity).priceInputText.text = activity.getString(R.string.bid_price_label)
            KlineActivity.getBinding(activity).buyPriceText.text = MarketDataCache.getMarketData(exchangeBean.contractCode ?: "")?.data?.bp1.toString()
            KlineActivity.getBinding(activity).sellPriceText.text = MarketDataCache.getMarketData(exchangeBean.contractCode ?: "")?.data?.bp1.toString()
            if (KlineActivity.hasPosition(activity)){
                KlineActivity.getBinding(activity).closePriceText.text = MarketDataCache.getMarketData(exchangeBean.contractCode ?: "")?.data?.bp1.toString()
            }
        }
    }

    /**
     * Type 3. The label is written before the data check, so it appears even when the cache has no
     * entry for the contract; the other fields then keep their old text.
     */
    override fun onCounterPrice() {
        KlineActivity.setPriceType(activity, 3)
        val data = MarketDataCache.getMarketData((KlineActivity.getExchangeBean(activity)?.contractCode ?: ""))
        KlineActivity.getBinding(activity).priceInputText.text = activity.getString(R.string.counter_price_label)
        if (data != null) {
            // Buy shows the ask and sell shows the bid, each formatted to bean.py digits. For
            // example, ap1 100.5, bp1 100.4 and py 1 give "100.5" and "100.4".
            data.data?.let { bean->
                KlineActivity.getBinding(activity).buyPriceText.text = ToastUtils.formatDecimal(bean.ap1,bean.py)
                KlineActivity.getBinding(activity).sellPriceText.text = ToastUtils.formatDecimal(bean.bp1,bean.py)
                // The close field also takes the bid, the same value as the sell field.
                if (KlineActivity.hasPosition(activity)){
                    KlineActivity.getBinding(activity).closePriceText.text = ToastUtils.formatDecimal(bean.bp1,bean.py)
                }
            }
        }
    }

    /**
     * The three reset shortcuts write one label into all four fields. They differ only in the
     * label and the price type (0, 6, 2), and none of them clears bufferMainPrice.
     */
    override fun onMarketPrice() {
        // Because the buffer is kept, a later tick step after type 0, 6 or 2 starts from the
        // buffer if it still holds a number, and from getLastPrice() otherwise.
        KlineActivity.setPriceType(activity, 0)
        KlineActivity.getBinding(activity).priceInputText.text = activity.getString(R.string.reset_price_zero_label)
        KlineActivity.getBinding(activity).buyPriceText.text = activity.getString(R.string.reset_price_zero_label)
        KlineActivity.getBinding(activity).sellPriceText.text = activity.getString(R.string.reset_price_zero_label)
        if (KlineActivity.hasPosition(activity)){
            KlineActivity.getBinding(activity).closePriceText.text = activity.getString(R.string.reset_price_zero_label)
        }

    }

    override fun onOverPrice() {
        KlineActivity.setPriceType(activity, 6)
        KlineActivity.getBinding(activity).priceInputText.text = activity.getString(R.string.reset_price_alt_label)
        KlineActivity.getBinding(activity).buyPriceText.text = activity.getString(R.string.reset_price_alt_label)
        KlineActivity.getBinding(activity).sellPriceText.text = activity.getString(R.string.reset_price_alt_label)
        if (KlineActivity.hasPosition(activity)){
            KlineActivity.getBinding(activity).closePriceText.text = activity.getString(R.string.reset_price_alt_label)
        }

    }

    override fun onLimitPrice() {
        KlineActivity.setPriceType(activity, 2)
        KlineActivity.getBinding(activity).priceInputText.text = activity.getString(R.string.reset_price_label)
        KlineActivity.getBinding(activity).buyPriceText.text = activity.getString(R.string.reset_price_label)
        KlineActivity.getBinding(activity).sellPriceText.text = activity.getString(R.string.reset_price_label)
        if (KlineActivity.hasPosition(activity)){
            KlineActivity.getBinding(activity).closePriceText.text = activity.getString(R.string.reset_price_label)
        }
    }

    /**
     * Puts three view states back: keyboardTrigger's tag becomes "0", scrolling is enabled again
     * and contentLayout's vertical offset returns to 0. No buffer or price type changes here.
     */
    override fun dismiss() {
        KlineActivity.getBinding(activity).keyboardTrigger.tag = "0"
        KlineActivity.getBinding(activity).scrollView.setScrollAble(true)
        KlineActivity.getBinding(activity).contentLayout.translationY = 0f
    }

    /**
     * Lint's SetTextI18n check is suppressed for the text assignments in this method.
     */
    @SuppressLint("SetTextI18n")
    override fun onIncrement() {
        // Mirror of onDecrement(): counts go through incrementCount(), and prices move up by one
        // tickSize with no upper bound.
        when (KlineActivity.getSelectedIndex(activity)) {
            0 -> {
                // Main lots go through incrementCount(), which decides any upper bound.
                activity.incrementCount(activity.bufferMainLots, KlineActivity.getBinding(activity).shoushu)
            }
            1 -> {
                // Same code-plus-connection-flag key as in onDecrement(); with no match, only the
                // redraw and the type change below happen.
                val tickInfo = ExchangeCache.getExchangeBean(KlineActivity.getExchangeBean(activity)?.contractCode + KlineActivity.getExchangeBean(activity)?.isMainConnection())
                if (tickInfo!=null){
                    // An empty buffer is seeded from getLastPrice(). The seed then
                    // passes the numeric check below and gains one tick in the same call, e.g.
                    // last price 100 and tick 1 give 101.
                    if (activity.bufferMainPrice.length == 0) {
                        activity.bufferMainPrice.append(ToastUtils.formatDecimal(KlineActivity.getLastPrice(activity), KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                        KlineActivity.getBinding(activity).priceInputText.text = activity.bufferMainPrice.toString()
                        KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferMainPrice.toString()
                        KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferMainPrice.toString()
                        if (KlineActivity.hasPosition(activity)){
                            KlineActivity.getBinding(activity).closePriceText.text = activity.bufferMainPrice.toString()
                        }
                    }
                    if (activity.bufferMainPrice.toString().toDoubleOrNull()!=null){
                        // For example, "100.2" with tick 0.2 becomes 100.4, formatted with the
                        // bean's precisions or 2 digits.
                        val current = activity.bufferMainPrice.toString().toDouble()
                        activity.bufferMainPrice.clear()
                        // 非第一次点击，在原有基础上加tick
                        activity.bufferMainPrice.append(ToastUtils.formatDecimal(current + tickInfo.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                    }else{
                            // Non-numeric text is cleared first, then replaced by the price-type
                            // base plus one tick. The mapping is the same as in onDecrement().
                            activity.bufferMainPrice.clear()
                            // The base plus one tick mirrors the subtraction in onDecrement(). For
                            // example, type 5 with bid 99.8 and tick 0.2 gives 100.0.
                            when (KlineActivity.getPriceType(activity)) {
                                0, 1, 2, 3, 6
                                -> {
                                    activity.bufferMainPrice.append(ToastUtils.formatDecimal(KlineActivity.getLastPrice(activity)+ tickInfo.tickSize.toDouble(),KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                                }
                                4 -> {
                                    activity.bufferMainPrice.append(ToastUtils.formatDecimal(KlineActivity.getAskPrice1(activity)+ tickInfo.tickSize.toDouble(),KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                                }
                                5 -> {
                                    activity.bufferMainPrice.append(ToastUtils.formatDecimal(KlineActivity.getBidPrice1(activity)+ tickInfo.tickSize.toDouble(),KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                                }
                            }
                            KlineActivity.getBinding(activity).priceInputText.text = activity.bufferMainPrice.toString()
                            KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferMainPrice.toString()
                            KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferMainPrice.toString()
                            if (KlineActivity.hasPosition(activity)){
                                KlineActivity.getBinding(activity).closePriceText.text = activity.bufferMainPrice.toString()
                            }

                    }
                }
                // Redrawn whether or not tick info was found, so the fields always match the
                // buffer.
                KlineActivity.getBinding(activity).priceInputText.text = activity.bufferMainPrice.toString()
                KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferMainPrice.toString()
                KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferMainPrice.toString()
                if (KlineActivity.hasPosition(activity)){
                    KlineActivity.getBinding(activity).closePriceText.text = activity.bufferMainPrice.toString()
                }
                // The same keypad marker as in onDecrement().
                KlineActivity.setPriceType(activity, 7)

            }
            2 -> {
                // Popup lots go through incrementCount() with the popup's volumeView.
                activity.incrementCount(activity.bufferLots, KlineActivity.getLossUpPopWindow(activity).getBinding().volumeView)
            }
            3 -> {
                // Mirrors case 1 for bufferPopupPrice and the popup's priceText. The price type is not
                // changed here.
                val tickInfo = ExchangeCache.getExchangeBean(KlineActivity.getExchangeBean(activity)?.contractCode + KlineActivity.getExchangeBean(activity)?.isMainConnection())
                if (tickInfo!=null){
                    if (activity.bufferPopupPrice.length == 0) {
                        // The same seeding as case 1: the base, then the numeric branch
                        // below adds one more tick.
                        activity.bufferPopupPrice.append(ToastUtils.formatDecimal(KlineActivity.getLastPrice(activity),KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                        KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferPopupPrice.toString()
                    }
                    // This numeric branch also catches the seed just written. One press on an
                    // empty popup price with last price 50 and tick 0.5 therefore gives 50.5.
                    if (activity.bufferPopupPrice.toString().toDoubleOrNull()!=null){
                        val current = activity.bufferPopupPrice.toString().toDouble()
                        activity.bufferPopupPrice.clear()
                        // 非第一次点击，在原有基础上加tick
                        activity.bufferPopupPrice.append(ToastUtils.formatDecimal(current + tickInfo.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                    }else{
                        // Non-numeric text, such as a lone ".", is cleared and replaced by the
                        // base plus one tick; a type outside 0 to 6 leaves the buffer empty.
                        activity.bufferPopupPrice.clear()
                        when (KlineActivity.getPriceType(activity)) {
                            0, 1, 2, 3, 6
                            -> {
                                activity.bufferPopupPrice.append(ToastUtils.formatDecimal(KlineActivity.getLastPrice(activity)+ tickInfo.tickSize.toDouble(),KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                            }
                            4 -> {
                                activity.bufferPopupPrice.append(ToastUtils.formatDecimal(KlineActivity.getAskPrice1(activity)+ tickInfo.tickSize.toDouble(),KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                            }
                            5 -> {
                                activity.bufferPopupPrice.append(ToastUtils.formatDecimal(KlineActivity.getBidPrice1(activity)+ tickInfo.tickSize.toDouble(),KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                            }
                        }
                        KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferPopupPrice.toString()
                    }
                }
                KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferPopupPrice.toString()

            }
            4 -> {
                // Take profit goes through incrementCount() with the popup's takeProfitView.
                activity.incrementCount(activity.bufferTakeProfit, KlineActivity.getLossUpPopWindow(activity).getBinding().takeProfitView)

            }
            5 -> {
                // Stop loss goes through incrementCount() with the popup's stopLossView.
                activity.incrementCount(activity.bufferStopLoss, KlineActivity.getLossUpPopWindow(activity).getBinding().stopLossView)
            }
        }
    }

}
