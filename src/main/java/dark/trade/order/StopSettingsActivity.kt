/*
 * Lets the user pick an exchange, browse its products and edit each product's whole-number stop
 * profit or stop loss through a popup numeric keyboard. Tapping an exchange reloads the product
 * list from ExchangeCache2's contract map. Tapping a product's stop field records the row and
 * field, fills inputBuffer with the stored value and opens the keyboard. Each key callback changes
 * inputBuffer, writes the parsed number into that product's ProductIndexStore entry (keyed by
 * product code) and redraws the row. The keyboard callbacks read selectedRow, stopType and
 * inputBuffer, which only the field tap sets, so a field must be tapped before any key acts; the
 * store is saved on a background thread when the activity stops.
 */
package dark.trade.order

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zdfutures.www.R
import com.zdfutures.www.adapter.ExchangeAdapter
import com.zdfutures.www.adapter.ProductAdapter2
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.ProductIndexStore
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.databinding.StopSettingsBinding
import com.zdfutures.www.popwindow.KeyboardEditPopWindow
import com.zdfutures.www.popwindow.KeyboardEditPopWindow.KeyboardListener

class StopSettingsActivity(private val layoutRes: Int = R.layout.stop_settings) : BaseActivity<StopSettingsBinding>() {

    /**
     * Index into the exchange list; starting at 0 makes initData load the first exchange's
     * products.
     */
    private var selectedPosition = 0
    /**
     * Adapter position of the product being edited; NO_POSITION while no field is open.
     */
    private var selectedRow = RecyclerView.NO_POSITION
    // 0 while the stop profit value is edited, 1 for the stop loss value
    private var stopType: Int = 0
    /**
     * Decimal text of the value being edited, parsed with toInt after every change and reseeded
     * from the store whenever a field is tapped.
     */
    val inputBuffer = StringBuilder()
    /**
     * Lazy, so the popup is only built on the first stop field tap.
     */
    private val keyboardPopup by lazy { createKeyboardPopup() }
    private val exchangeAdapter by lazy { createExchangeAdapter() }
    private val productAdapter by lazy { createProductAdapter() }

    override fun getLayoutRes(): Int = layoutRes

    /**
     * The lazy adapters are first created here, when they are attached to their lists.
     */
    override fun initView(savedInstanceState: Bundle?) {
        with(bindingView) {
            exchangeList.layoutManager = LinearLayoutManager(this@StopSettingsActivity)
            productList.layoutManager = LinearLayoutManager(this@StopSettingsActivity)
            exchangeList.adapter = exchangeAdapter
            productList.adapter = productAdapter
        }
    }

    override fun initData() {
        exchangeAdapter.setList(ExchangeCache2.getExchangeList())
        exchangeAdapter.selectedPosition = selectedPosition
        // Looks up the contract map by the selected exchange's exchangeId; a missing exchange list
        // or index makes the key null.
        val exchangeProducts = ExchangeCache2.getExchangeContractMap()?.get(ExchangeCache2.getExchangeList()?.getOrNull(selectedPosition)?.exchangeId)
        // The Gson round trip turns whatever the map holds into a List of ExchangeBean; a null
        // value becomes JsonNull, parses back to null, and orEmpty gives an empty list.
        val json = Gson().toJsonTree(exchangeProducts)
        val type = object : TypeToken<List<ExchangeBean>>() {}.type
        // distinctBy keeps the first entry per productName, so several contracts of one product
        // appear as a single row.
        val list = Gson().fromJson<List<ExchangeBean>?>(json, type).orEmpty().distinctBy { it.productName }.toMutableList()
        productAdapter.setList(list)
    }

    override fun network(type: Int) {
    }

    override fun onStop() {
        super.onStop()
        // Saving on its own thread keeps onStop from waiting for it; this runs every time the
        // activity stops.
        Thread { ProductIndexStore.save() }.start()
    }

    private fun createKeyboardPopup(): KeyboardEditPopWindow {
        return KeyboardEditPopWindow(this).apply {
            setKeyboardType(1)
            setKeyboardListener(object : KeyboardListener {
                override fun appendDigit(digit: String) {
                    // Typing is capped at 7 characters; with "1234567" in the buffer further
                    // digits are ignored.
                    if (inputBuffer.length < 7) {
                        // a lone zero is replaced by the typed digit
                        if (inputBuffer.length == 1 && inputBuffer.toString().toInt() == 0) {
                            inputBuffer.setLength(0)
                        }
                        inputBuffer.append(digit)
                        // The row and its store entry are read again on every key, so the value
                        // goes to the product of the last tapped row; a null code is stored under
                        // "".
                        val item = productAdapter.getItem(selectedRow)
                        val model = ProductIndexStore.getProductIndex(item.productCode ?: "")
                        // For example, a buffer of "12" plus a typed "3" stores 123 in the field
                        // chosen by stopType.
                        if (stopType == 0) {
                            model.stopProfit = inputBuffer.toString().toInt()
                        } else {
                            model.stopLoss = inputBuffer.toString().toInt()
                        }
                        ProductIndexStore.saveProductIndex(item.productCode ?: "", model)
                        productAdapter.notifyItemChanged(selectedRow, R.id.stop_profit)
                    }
                }

                override fun onDecrement() {
                    val item = productAdapter.getItem(selectedRow)
                    val model = ProductIndexStore.getProductIndex(item.productCode ?: "")
                    // If the buffer is empty, it is filled with the stored value so the step
                    // starts from the number already saved.
                    if (inputBuffer.isEmpty()) {
                        if (stopType == 0) {
                            inputBuffer.append(model.stopProfit)
                        } else {
                            inputBuffer.append(model.stopLoss)
                        }
                    }
                    if (inputBuffer.length > 0) {
                        val value = inputBuffer.toString().toInt()
                        inputBuffer.setLength(0)
                        // Clamped at zero: 5 becomes 4, while 0 stays 0.
                        val nextValue = if (value <= 0) 0 else value - 1
                        inputBuffer.append(nextValue)
                    } else {
                        inputBuffer.append("0")
                    }
                    if (stopType == 0) {
                        model.stopProfit = inputBuffer.toString().toInt()
                    } else {
                        model.stopLoss = inputBuffer.toString().toInt()
                    }
                    ProductIndexStore.saveProductIndex(item.productCode ?: "", model)
                    productAdapter.notifyItemChanged(selectedRow, R.id.stop_profit)
                }

                override fun onIncrement() {
                    val item = productAdapter.getItem(selectedRow)
                    val model = ProductIndexStore.getProductIndex(item.productCode ?: "")
                    // Same seeding as in onDecrement; increment has no upper bound, so repeated
                    // presses can pass the 7-digit typing limit.
                    if (inputBuffer.isEmpty()) {
                        if (stopType == 0) {
                            inputBuffer.append(model.stopProfit)
                        } else {
                            inputBuffer.append(model.stopLoss)
                        }
                    }
                    if (inputBuffer.length > 0) {
                        val value = inputBuffer.toString().toInt()
                        inputBuffer.setLength(0)
                        // There is no clamp here: 9 becomes 10, shown as "10" in the buffer.
                        inputBuffer.append(value + 1)
                    } else {
                        inputBuffer.append("1")
                    }
                    if (stopType == 0) {
                        model.stopProfit = inputBuffer.toString().toInt()
                    } else {
                        model.stopLoss = inputBuffer.toString().toInt()
                    }
                    ProductIndexStore.saveProductIndex(item.productCode ?: "", model)
                    productAdapter.notifyItemChanged(selectedRow, R.id.stop_profit)
                }

                override fun onBackspace() {
                    val item = productAdapter.getItem(selectedRow)
                    val model = ProductIndexStore.getProductIndex(item.productCode ?: "")
                    // Backspace with an empty buffer resets the stored value to 1 and returns
                    // without redrawing the row.
                    if (inputBuffer.isEmpty()) {
                        if (stopType == 0) {
                            model.stopProfit = 1
                        } else {
                            model.stopLoss = 1
                        }
                        ProductIndexStore.saveProductIndex(item.productCode ?: "", model)
                        return
                    }
                    // Drops the last digit: "123" stores 12, while "5" leaves the buffer empty and
                    // stores 0.
                    inputBuffer.deleteCharAt(inputBuffer.length - 1)
                    if (inputBuffer.length > 0) {
                        if (stopType == 0) {
                            model.stopProfit = inputBuffer.toString().toInt()
                        } else {
                            model.stopLoss = inputBuffer.toString().toInt()
                        }
                    } else {
                        if (stopType == 0) {
                            model.stopProfit = 0
                        } else {
                            model.stopLoss = 0
                        }
                    }
                    // The buffer is rebuilt from the stored value so it matches what is shown; a
                    // cleared field reads "0", and the next typed digit replaces that lone zero.
                    inputBuffer.setLength(0)
                    if (stopType == 0) {
                        inputBuffer.append(model.stopProfit)
                    } else {
                        inputBuffer.append(model.stopLoss)
                    }
                    ProductIndexStore.saveProductIndex(item.productCode ?: "", model)
                    productAdapter.notifyItemChanged(selectedRow, R.id.stop_profit)
                }

                // The old row is redrawn before selectedRow is reset, since notifying NO_POSITION
                // would not clear its highlight.
                override fun dismiss() {
                    productAdapter.setSelectedRow(RecyclerView.NO_POSITION)
                    productAdapter.notifyItemChanged(selectedRow)
                    selectedRow = RecyclerView.NO_POSITION
                }

                override fun onMarketPrice() {}
                override fun onOverPrice() {}
            })
        }
    }

    private fun createExchangeAdapter(): ExchangeAdapter {
        return ExchangeAdapter(null).apply {
            // Moves the highlight and reloads the products the same way initData does; selectedRow
            // is left as it was.
            setOnItemClickListener { _, _, position ->
                val exchange = exchangeAdapter.getItem(position)
                selectedPosition = position
                exchangeAdapter.selectedPosition = selectedPosition
                exchangeAdapter.notifyDataSetChanged()
                val list = ExchangeCache2.getExchangeContractMap()?.get(exchange.exchangeId)
                val json = Gson().toJsonTree(list)
                val type = object : TypeToken<List<ExchangeBean>>() {}.type
                val items = Gson().fromJson<List<ExchangeBean>?>(json, type).orEmpty().distinctBy { it.productName }.toMutableList()
                productAdapter.setList(items)
            }
        }
    }

    private fun createProductAdapter(): ProductAdapter2 {
        return ProductAdapter2(null).apply {
            // Only the two stop fields are registered for child clicks; any other id returns early
            // without changing the selection.
            addChildClickViewIds(R.id.stop_profit, R.id.stop_loss)
            setOnItemChildClickListener { adapter, view, position ->
                selectedRow = position
                if (view.id == R.id.stop_profit) {
                    stopType = 0
                } else if (view.id == R.id.stop_loss) {
                    stopType = 1
                } else {
                    return@setOnItemChildClickListener
                }
                // A full refresh also redraws the row that was highlighted before.
                productAdapter.setSelectedRow(selectedRow)
                productAdapter.setStopType(stopType)
                productAdapter.notifyDataSetChanged()
                val item = productAdapter.getItem(selectedRow)
                val model = ProductIndexStore.getProductIndex(item.productCode ?: "")
                // The buffer is cleared and filled from the tapped field's stored value, so keys
                // continue from that number and not from the previous field's text.
                inputBuffer.setLength(0)
                if (view.id == R.id.stop_profit) {
                    inputBuffer.append(model.stopProfit)
                } else {
                    inputBuffer.append(model.stopLoss)
                }
                keyboardPopup.showPopupWindow()
            }
        }
    }
}
