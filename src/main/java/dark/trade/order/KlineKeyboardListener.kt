package dark.trade.order

import android.annotation.SuppressLint
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.popwindow.KeyboardEditPopWindow
import com.zdfutures.www.utils.ToastUtils

class KlineKeyboardListener(private val activity: KlineActivity) : KeyboardEditPopWindow.KeyboardListener {

    /**
     * Steps the selected field down. Fields 0, 2, 4 and 5 are counts handled by decrementCount();
     * fields 1 and 3 are prices moved by the contract's tickSize.
     */
    override fun onDecrement() {
        when (KlineActivity.getScrollOffset(activity)) {
            0 -> {
                activity.decrementCount(activity.bufferD, KlineActivity.getBinding(activity).shoushu)
            }
            1 -> {
                // The tick lookup key is the contract code followed by the text of
                // isMainConnection(), e.g. code "ABC" with true gives "ABCtrue". With no match the
                // price is left unchanged, but the fields below are still redrawn and the page
                // index still becomes 7.
                val tickInfo = ExchangeCache.getExchangeBean(KlineActivity.getExchangeBean(activity)?.contractCode + KlineActivity.getExchangeBean(activity)?.isMainConnection())
                if (tickInfo != null) {
                    // An empty buffer is first seeded from getOffset(), formatted
                    // to the bean's precisions, or 2 digits when there is no bean. The seed is
                    // numeric, so the check below sends it through the subtraction branch in the
                    // same call.
                    if (activity.bufferA.length == 0) {
                        activity.bufferA.append(ToastUtils.formatDecimal(KlineActivity.getOffset(activity), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                        KlineActivity.getBinding(activity).priceInputText.text = activity.bufferA.toString()
                        KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferA.toString()
                        KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferA.toString()
                        if (KlineActivity.hasPosition(activity)) {
                            KlineActivity.getBinding(activity).closePriceText.text = activity.bufferA.toString()
                        }
                    }
                    // For non-numeric content the base depends on the price type: 0, 1, 2, 3 and 6
                    // use getOffset(), 4 uses getPeekBalance() and 5 uses getPl(). Any other type
                    // appends nothing.
                    if (activity.bufferA.toString().toDoubleOrNull() == null) {
                        when (KlineActivity.getPriceType(activity)) {
                            0, 1, 2, 3, 6 -> {
                                activity.bufferA.append(ToastUtils.formatDecimal(KlineActivity.getOffset(activity) - tickInfo.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                            }
                            4 -> {
                                activity.bufferA.append(ToastUtils.formatDecimal(KlineActivity.getPeekBalance(activity) - tickInfo.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                            }
                            5 -> {
                                activity.bufferA.append(ToastUtils.formatDecimal(KlineActivity.getPl(activity) - tickInfo.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                            }
                        }
                        KlineActivity.getBinding(activity).priceInputText.text = activity.bufferA.toString()
                        KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferA.toString()
                        KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferA.toString()
                        if (KlineActivity.hasPosition(activity)) {
                            KlineActivity.getBinding(activity).closePriceText.text = activity.bufferA.toString()
                        }
                    } else {
                        // Example: 3500.4 with tick 0.2 and 1 digit gives "3500.2". 0.1 with tick
                        // 0.2 takes the else branch and becomes zero, so the price never goes
                        // below zero.
                        val current = activity.bufferA.toString().toDouble()
                        // 不足一个tick时置为0
                        if (current >= tickInfo.tickSize.toDouble()) {
                            val result = current - tickInfo.tickSize.toDouble()
                            activity.bufferA.clear()
                            activity.bufferA.append(ToastUtils.formatDecimal(result, KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                        } else {
                            activity.bufferA.clear()
                            // append(0.0) writes the Double's own text "0.0", not a value
                            // formatted to precisions.
                            activity.bufferA.append(0.0)
                        }
                    }
                }
                // Redraws for every outcome. closePriceText is only touched while hasPosition() is
                // true, here and in every other price update.
                KlineActivity.getBinding(activity).priceInputText.text = activity.bufferA.toString()
                KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferA.toString()
                KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferA.toString()
                if (KlineActivity.hasPosition(activity)) {
                    KlineActivity.getBinding(activity).closePriceText.text = activity.bufferA.toString()
                }
                // Every keypad edit of bufferA sets page index 7. The quote shortcuts use 1, 3, 4
                // and 5, and the label resets use 0, 2 and 6.
                KlineActivity.setPageIndex(activity, 7)
            }
            2 -> {
                activity.decrementCount(activity.bufferLots, KlineActivity.getLossUpPopWindow(activity).getBinding().volumeView)
            }
            3 -> {
                // Same stepping as case 1, but on bufferC and the popup's priceText only. The main
                // screen fields and the page index are not touched.
                val tickInfo = ExchangeCache.getExchangeBean(KlineActivity.getExchangeBean(activity)?.contractCode + KlineActivity.getExchangeBean(activity)?.isMainConnection())
                if (tickInfo != null) {
                    if (activity.bufferC.length == 0) {
                        activity.bufferC.append(ToastUtils.formatDecimal(KlineActivity.getOffset(activity), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                        KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferC.toString()
                    }
                    if (activity.bufferC.toString().toDoubleOrNull() == null) {
                        activity.bufferC.clear()
                        when (KlineActivity.getPriceType(activity)) {
                            0, 1, 2, 3, 6 -> {
                                activity.bufferC.append(ToastUtils.formatDecimal(KlineActivity.getOffset(activity) - tickInfo.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                            }
                            4 -> {
                                activity.bufferC.append(ToastUtils.formatDecimal(KlineActivity.getPeekBalance(activity) - tickInfo.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                            }
                            5 -> {
                                activity.bufferC.append(ToastUtils.formatDecimal(KlineActivity.getPl(activity) - tickInfo.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                            }
                        }
                        KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferC.toString()
                    } else {
                        val current = activity.bufferC.toString().toDouble()
                        // 不足一个tick时置为0
                        if (current >= tickInfo.tickSize.toDouble()) {
                            val result = current - tickInfo.tickSize.toDouble()
                            activity.bufferC.clear()
                            activity.bufferC.append(ToastUtils.formatDecimal(result, KlineActivity.getExchangeBean(activity)?.precisions ?: 2))
                        } else {
                            activity.bufferC.clear()
                            activity.bufferC.append(0.0)
                        }
                    }
                }
                KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferC.toString()
            }
            4 -> {
                activity.decrementCount(activity.bufferTakeProfit, KlineActivity.getLossUpPopWindow(activity).getBinding().takeProfitView)
            }
            5 -> {
                activity.decrementCount(activity.bufferB, KlineActivity.getLossUpPopWindow(activity).getBinding().stopLossView)
            }
        }
    }

    /**
     * Applies one key press to the buffer of the field chosen by getScrollOffset(). digit may also
     * be ".".
     */
    override fun appendDigit(digit: String) {
        when (KlineActivity.getScrollOffset(activity)) {
            0 -> {
                 // Count fields are capped at 5 characters, so at most 99999. A lone "0" is
                 // dropped before the next digit, so "0" then "7" reads "7", not "07".
                 if (activity.bufferD.length < 5) {
                     if (activity.bufferD.length == 1){
                         if (activity.bufferD.toString().toInt() == 0){
                             activity.bufferD.clear()
                         }
                     }
                    activity.bufferD.append(digit)
                     KlineActivity.getBinding(activity).shoushu.text = activity.bufferD.toString()
                }
            }
            1 -> {
                // A decimal point is refused on an empty buffer and when one is already present.
                // split(".") splits on the literal dot, so two parts means a point exists.
                if (digit == "."){
                    if (activity.bufferA.length == 0) return
                    if (activity.bufferA.split(".").size == 2){
                        return
                    }
                }
                // This is set before the tick lookup, so the index becomes 7 even when the key is
                // then ignored or no tick info is found.
                KlineActivity.setPageIndex(activity, 7)
                val tickInfo = ExchangeCache.getExchangeBean(KlineActivity.getExchangeBean(activity)?.contractCode + KlineActivity.getExchangeBean(activity)?.isMainConnection())
                if (tickInfo!=null){
                    val bTemp = activity.bufferA.split(".")
                    if (bTemp.size == 2){
                        // Fraction length is limited by tickInfo.precisions, while stepping
                        // formats with the exchange bean's precisions. With 2 digits, "3.14"
                        // ignores any further digits.
                        if (bTemp[1].length < tickInfo.precisions ){
                            activity.bufferA.append(digit)
                            KlineActivity.getBinding(activity).priceInputText.text = activity.bufferA.toString()
                            KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferA.toString()
                            KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferA.toString()
                            if (KlineActivity.hasPosition(activity)){
                                KlineActivity.getBinding(activity).closePriceText.text = activity.bufferA.toString()
                            }
                        }
                    }else{
                        if (activity.bufferA.length == 1){
                            // "0" followed by "." is kept as "0."; any other digit replaces the
                            // lone zero.
                            if (activity.bufferA.toString().toInt() == 0 && digit!="." && digit!="."){
                                activity.bufferA.clear()
                            }
                        }
                        // Leftover non-numeric text is wiped before appending, so the key starts a
                        // fresh number.
                        if (activity.bufferA.toString().toDoubleOrNull()==null){
                            activity.bufferA.clear()
                        }
                        activity.bufferA.append(digit)
                        KlineActivity.getBinding(activity).priceInputText.text = activity.bufferA.toString()
                        KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferA.toString()
                        KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferA.toString()
                        if (KlineActivity.hasPosition(activity)){
                            KlineActivity.getBinding(activity).closePriceText.text = activity.bufferA.toString()
                        }
                    }
                }

            }
            2 -> {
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
                // Unlike case 1 there is no empty-buffer check, so "." can be the first character
                // here.
                if (digit == "."){
                    if (activity.bufferC.split(".").size == 2){
                        return
                    }
                }
                //检测小数位 限制输入   100  小数位2  0.00
                val tickInfo = ExchangeCache.getExchangeBean(KlineActivity.getExchangeBean(activity)?.contractCode + KlineActivity.getExchangeBean(activity)?.isMainConnection())
                if (tickInfo!=null) {
                    //判断是否存在小数点.
                    val bTemp = activity.bufferC.split(".")
                    if (bTemp.size == 2){
                        if (bTemp[1].length < tickInfo.precisions ){
                            activity.bufferC.append(digit)
                            KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferC.toString()
                        }
                    }else{
                        //不存在 输入0 直接替换0
                        if (activity.bufferC.length == 1){
                            // toIntOrNull() keeps a lone "." from throwing here. Only an actual
                            // "0" is replaced.
                            if (activity.bufferC.toString().toIntOrNull() == 0 && digit!="."){
                                activity.bufferC.clear()
                            }
                        }
                        activity.bufferC.append(digit)
                        KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferC.toString()
                    }
                }
            }
            4 -> {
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
                if (activity.bufferB.length < 5) {
                    if (activity.bufferB.length == 1){
                        if (activity.bufferB.toString().toInt() == 0){
                            activity.bufferB.clear()
                        }
                    }
                    activity.bufferB.append(digit)
                    KlineActivity.getLossUpPopWindow(activity).getBinding().stopLossView.text=activity.bufferB.toString()
                }
            }
        }
    }

    /**
     * Removes the last character of the selected field's buffer.
     */
    override fun onBackspace() {
        when (KlineActivity.getScrollOffset(activity)) {
            0 -> {
                // An empty count buffer stays empty; only the label shows "0".
                if (activity.bufferD.length == 0)
                    KlineActivity.getBinding(activity).shoushu.text="0"
                else{
                    activity.bufferD.deleteCharAt(activity.bufferD.length - 1)
                    KlineActivity.getBinding(activity).shoushu.text = activity.bufferD.toString()
                }
            }
            1 -> {
               // The numeric check also keeps deleteCharAt() off an empty buffer, where it would
               // throw.
               if (activity.bufferA.toString().toDoubleOrNull()!=null){
                   activity.bufferA.deleteCharAt(activity.bufferA.length - 1)
                   KlineActivity.getBinding(activity).priceInputText.text = activity.bufferA.toString()
                   KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferA.toString()
                   KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferA.toString()
                   if (KlineActivity.hasPosition(activity)){
                       KlineActivity.getBinding(activity).closePriceText.text = activity.bufferA.toString()
                   }
               }
                // Set even when nothing was deleted.
                KlineActivity.setPageIndex(activity, 7)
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
                if (activity.bufferC.toString().toDoubleOrNull()!=null){
                    activity.bufferC.deleteCharAt(activity.bufferC.length - 1)
                    KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text=activity.bufferC.toString()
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
                if (activity.bufferB.length == 0)
                    KlineActivity.getLossUpPopWindow(activity).getBinding().stopLossView.text="0"
                else{
                    activity.bufferB.deleteCharAt(activity.bufferB.length - 1)
                    KlineActivity.getLossUpPopWindow(activity).getBinding().stopLossView.text = activity.bufferB.toString()
                }
            }
        }
    }

    /**
     * The quote shortcuts show a label in priceInputText and the live quote in the buy, sell and
     * close fields. bufferA is not changed. The page index is set before the null check, so it
     * changes even when there is no exchange bean.
     */
    override fun onLastPrice() {
        KlineActivity.setPageIndex(activity, 1)
        val exchangeBean = KlineActivity.getExchangeBean(activity)
        if (exchangeBean!=null){
            KlineActivity.getBinding(activity).priceInputText.text = activity.getString(R.string.last_price_label)
            // A null contract code looks up market data under "".
            KlineActivity.getBinding(activity).buyPriceText.text = MarketDataCache.getMarketData(exchangeBean.contractCode ?: "")?.data?.lp.toString()
            KlineActivity.getBinding(activity).sellPriceText.text = MarketDataCache.getMarketData(exchangeBean.contractCode ?: "")?.data?.lp.toString()
            if (KlineActivity.hasPosition(activity)){
                KlineActivity.getBinding(activity).closePriceText.text = MarketDataCache.getMarketData(exchangeBean.contractCode ?: "")?.data?.lp.toString()
            }
        }

    }

    override fun selectAsk1() {
        KlineActivity.setPageIndex(activity, 4)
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

    override fun selectBid1() {
        KlineActivity.setPageIndex(activity, 5)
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
     * Counter price: the buy side shows ask1 and the sell side bid1, each formatted to the quote's
     * own py digits rather than the bean's precisions. The close field follows the sell side. With
     * no cached data only the label changes.
     */
    override fun onCounterPrice() {
        KlineActivity.setPageIndex(activity, 3)
        val data = MarketDataCache.getMarketData((KlineActivity.getExchangeBean(activity)?.contractCode ?: ""))
        KlineActivity.getBinding(activity).priceInputText.text = activity.getString(R.string.counter_price_label)
        if (data != null) {
            data.data?.let { bean->
                KlineActivity.getBinding(activity).buyPriceText.text = ToastUtils.formatDecimal(bean.ap1,bean.py)
                KlineActivity.getBinding(activity).sellPriceText.text = ToastUtils.formatDecimal(bean.bp1,bean.py)
                if (KlineActivity.hasPosition(activity)){
                    KlineActivity.getBinding(activity).closePriceText.text = ToastUtils.formatDecimal(bean.bp1,bean.py)
                }
            }
        }
    }

    /**
     * The three reset shortcuts write one label into all four fields. They differ only in the
     * label and the page index (0, 6, 2), and none of them clears bufferA.
     */
    override fun onMarketPrice() {
        KlineActivity.setPageIndex(activity, 0)
        KlineActivity.getBinding(activity).priceInputText.text = activity.getString(R.string.reset_price_zero_label)
        KlineActivity.getBinding(activity).buyPriceText.text = activity.getString(R.string.reset_price_zero_label)
        KlineActivity.getBinding(activity).sellPriceText.text = activity.getString(R.string.reset_price_zero_label)
        if (KlineActivity.hasPosition(activity)){
            KlineActivity.getBinding(activity).closePriceText.text = activity.getString(R.string.reset_price_zero_label)
        }

    }

    override fun onOverPrice() {
        KlineActivity.setPageIndex(activity, 6)
        KlineActivity.getBinding(activity).priceInputText.text = activity.getString(R.string.reset_price_alt_label)
        KlineActivity.getBinding(activity).buyPriceText.text = activity.getString(R.string.reset_price_alt_label)
        KlineActivity.getBinding(activity).sellPriceText.text = activity.getString(R.string.reset_price_alt_label)
        if (KlineActivity.hasPosition(activity)){
            KlineActivity.getBinding(activity).closePriceText.text = activity.getString(R.string.reset_price_alt_label)
        }

    }

    override fun onLimitPrice() {
        KlineActivity.setPageIndex(activity, 2)
        KlineActivity.getBinding(activity).priceInputText.text = activity.getString(R.string.reset_price_label)
        KlineActivity.getBinding(activity).buyPriceText.text = activity.getString(R.string.reset_price_label)
        KlineActivity.getBinding(activity).sellPriceText.text = activity.getString(R.string.reset_price_label)
        if (KlineActivity.hasPosition(activity)){
            KlineActivity.getBinding(activity).closePriceText.text = activity.getString(R.string.reset_price_label)
        }
    }

    /**
     * Restores the screen once the keyboard closes: trigger tag back to "0", scrolling enabled
     * again, and the content moved back to zero offset.
     */
    override fun dismiss() {
        KlineActivity.getBinding(activity).keyboardTrigger.tag = "0"
        KlineActivity.getBinding(activity).scrollView.setScrollAble(true)
        KlineActivity.getBinding(activity).contentLayout.translationY = 0f
    }

    /**
     * Suppresses lint's SetTextI18n check because raw number text is written straight to the
     * views.
     */
    @SuppressLint("SetTextI18n")
    override fun onIncrement() {
        // Mirror of onDecrement(): counts go through incrementCount(), and prices move up by one
        // tickSize with no upper bound.
        when (KlineActivity.getScrollOffset(activity)) {
            0 -> {
                activity.incrementCount(activity.bufferD, KlineActivity.getBinding(activity).shoushu)
            }
            1 -> {
                val dataTiker = ExchangeCache.getExchangeBean(KlineActivity.getExchangeBean(activity)?.contractCode + KlineActivity.getExchangeBean(activity)?.isMainConnection())
                if (dataTiker!=null){
                    // An empty buffer is seeded from getOffset(). The seed then
                    // passes the numeric check below and gains one tick in the same call, e.g.
                    // offset 100 and tick 1 give 101.
                    if (activity.bufferA.length == 0) {
                        activity.bufferA.append(ToastUtils.formatDecimal(KlineActivity.getOffset(activity), KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                        KlineActivity.getBinding(activity).priceInputText.text = activity.bufferA.toString()
                        KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferA.toString()
                        KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferA.toString()
                        if (KlineActivity.hasPosition(activity)){
                            KlineActivity.getBinding(activity).closePriceText.text = activity.bufferA.toString()
                        }
                    }
                    // Numeric content steps one tick from its own value, e.g. "3500.2" with tick
                    // 0.2 and 1 digit becomes "3500.4". This branch does not redraw; the block
                    // after the branch does.
                    if (activity.bufferA.toString().toDoubleOrNull()!=null){
                        val offset = activity.bufferA.toString().toDouble()
                        activity.bufferA.clear()
                        // 非第一次点击，在原有基础上加tick
                        activity.bufferA.append(ToastUtils.formatDecimal(offset + dataTiker.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                    }else{
                            // Non-numeric text is cleared first, then replaced by the price-type
                            // base plus one tick. The mapping is the same as in onDecrement().
                            activity.bufferA.clear()
                            when (KlineActivity.getPriceType(activity)) {
                                0, 1, 2, 3, 6
                                -> {
                                    activity.bufferA.append(ToastUtils.formatDecimal(KlineActivity.getOffset(activity)+ dataTiker.tickSize.toDouble(),KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                                }
                                4 -> {
                                    activity.bufferA.append(ToastUtils.formatDecimal(KlineActivity.getPeekBalance(activity)+ dataTiker.tickSize.toDouble(),KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                                }
                                5 -> {
                                    activity.bufferA.append(ToastUtils.formatDecimal(KlineActivity.getPl(activity)+ dataTiker.tickSize.toDouble(),KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                                }
                            }
                            KlineActivity.getBinding(activity).priceInputText.text = activity.bufferA.toString()
                            KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferA.toString()
                            KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferA.toString()
                            if (KlineActivity.hasPosition(activity)){
                                KlineActivity.getBinding(activity).closePriceText.text = activity.bufferA.toString()
                            }

                    }
                }
                // The final redraw covers the numeric branch, which does not update the views
                // itself, and the case with no tick info, where the unchanged buffer is shown
                // again.
                KlineActivity.getBinding(activity).priceInputText.text = activity.bufferA.toString()
                KlineActivity.getBinding(activity).buyPriceText.text = activity.bufferA.toString()
                KlineActivity.getBinding(activity).sellPriceText.text = activity.bufferA.toString()
                if (KlineActivity.hasPosition(activity)){
                    KlineActivity.getBinding(activity).closePriceText.text = activity.bufferA.toString()
                }
                // The same keypad marker as in onDecrement().
                KlineActivity.setPageIndex(activity, 7)

            }
            2 -> {
                activity.incrementCount(activity.bufferLots, KlineActivity.getLossUpPopWindow(activity).getBinding().volumeView)
            }
            3 -> {
                // Mirrors case 1 for bufferC and the popup's priceText. The page index is not
                // changed here.
                val dataTiker = ExchangeCache.getExchangeBean(KlineActivity.getExchangeBean(activity)?.contractCode + KlineActivity.getExchangeBean(activity)?.isMainConnection())
                if (dataTiker!=null){
                    if (activity.bufferC.length == 0) {
                        // The same seeding as case 1: the base, then the numeric branch
                        // below adds one more tick.
                        activity.bufferC.append(ToastUtils.formatDecimal(KlineActivity.getOffset(activity),KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                        KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferC.toString()
                    }
                    if (activity.bufferC.toString().toDoubleOrNull()!=null){
                        val offset = activity.bufferC.toString().toDouble()
                        activity.bufferC.clear()
                        // 非第一次点击，在原有基础上加tick
                        activity.bufferC.append(ToastUtils.formatDecimal(offset + dataTiker.tickSize.toDouble(), KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                    }else{
                        activity.bufferC.clear()
                        when (KlineActivity.getPriceType(activity)) {
                            0, 1, 2, 3, 6
                            -> {
                                activity.bufferC.append(ToastUtils.formatDecimal(KlineActivity.getOffset(activity)+ dataTiker.tickSize.toDouble(),KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                            }
                            4 -> {
                                activity.bufferC.append(ToastUtils.formatDecimal(KlineActivity.getPeekBalance(activity)+ dataTiker.tickSize.toDouble(),KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                            }
                            5 -> {
                                activity.bufferC.append(ToastUtils.formatDecimal(KlineActivity.getPl(activity)+ dataTiker.tickSize.toDouble(),KlineActivity.getExchangeBean(activity)?.precisions ?:2))
                            }
                        }
                        KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferC.toString()
                    }
                }
                KlineActivity.getLossUpPopWindow(activity).getBinding().priceView.text = activity.bufferC.toString()

            }
            4 -> {
                activity.incrementCount(activity.bufferTakeProfit, KlineActivity.getLossUpPopWindow(activity).getBinding().takeProfitView)

            }
            5 -> {
                activity.incrementCount(activity.bufferB, KlineActivity.getLossUpPopWindow(activity).getBinding().stopLossView)
            }
        }
    }

}
