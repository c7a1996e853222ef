/*
 * Shows a list of exchanges beside a list of the products belonging to the selected exchange,
 * keeping only the first product for each product name. Tapping a product's lots field highlights
 * that row and opens a numeric keypad popup, which edits that product's lot count. The typed
 * digits are kept in lotsInput. Every keypad action writes the resulting number to
 * ProductIndexStore under the product code and refreshes only that row. productIndex links the
 * popup to the tapped row until dismiss sets it back to -1, and the stored lots are written out on
 * a background thread when the activity stops.
 */
package dark.trade.order

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zdfutures.www.R
import com.zdfutures.www.adapter.ExchangeAdapter
import com.zdfutures.www.adapter.ProductAdapter
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.ProductIndexStore
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.databinding.ExchangeOrderBinding
import com.zdfutures.www.popwindow.KeyboardEditPopWindow

/**
 * 交易所 和 商品切換
 * */
class ExchangeOrderActivity(
    private val layoutRes: Int = R.layout.exchange_order  //布局id
) : BaseActivity<ExchangeOrderBinding>() {
    override fun getLayoutRes() = layoutRes

    /**
     * -1 means no row is selected; the keypad callbacks pass it to getItem, so they depend on the
     * popup being opened only after a row tap has set it.
     */
    private var productIndex = -1   //選中的商品

    /**
     * initData loads the products of the exchange at this index; the exchange click handler
     * changes the adapter's selectedPosition but not this field.
     */
    private var exchangeIndex = 0//默认選擇第一交易所

    /**
     * Holds digits rather than an Int so appendDigit can build multi-digit numbers and onBackspace
     * can drop the last one; a product tap reloads it from the store.
     */
    val lotsInput = StringBuilder("")   //每次輸入的手數
    /**
     * Created lazily, so initView builds both adapters while the popup is built on the first
     * product tap.
     */
    private val popWindow: KeyboardEditPopWindow by lazy { createPopWindow() }
    private val productAdapter: ProductAdapter by lazy { createProductAdapter() }
    private val exchangeAdapter: ExchangeAdapter by lazy { createExchangeAdapter() }

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.exchangeRv.setLayoutManager(LinearLayoutManager(this))
        bindingView.productRv.setLayoutManager(LinearLayoutManager(this))
        bindingView.exchangeRv.adapter = exchangeAdapter
        bindingView.productRv.adapter = productAdapter
    }

    override fun initData() {
        // A null exchange list passes null to setNewInstance instead of an empty list.
        exchangeAdapter.setNewInstance(ExchangeCache2.getExchangeList()?.toMutableList())
        exchangeAdapter.selectedPosition = exchangeIndex
        // Uses the exchangeId at exchangeIndex as the key; getOrNull gives a null key for a
        // missing or short list, and a missing entry becomes an empty list below.
        val products = ExchangeCache2.getExchangeContractMap()?.get(
            ExchangeCache2.getExchangeList()?.getOrNull(exchangeIndex)?.exchangeId
        )
        // A round trip through a Gson JSON tree turns whatever element type the map holds into
        // ExchangeBean objects.
        val productsJson = Gson().toJsonTree(products.orEmpty())
        val productBeans = Gson().fromJson<List<ExchangeBean>>(
            productsJson,
            object : TypeToken<List<ExchangeBean>>() {}.type
        )
        val productSet = HashSet<String?>()
        // HashSet.add returns false for a name already seen, so only the first product per
        // productName is kept, in order; names A, B, A give A, B.
        val uniqueProducts: ArrayList<ExchangeBean> = productBeans.filterTo(ArrayList()) { productSet.add(it.productName) }
        productAdapter.setNewInstance(uniqueProducts.toMutableList())
    }

    override fun network(flag: Int) {

    }

    override fun onStop() {
        super.onStop()
        // The store is saved off the main thread, so the write does not block onStop.
        Thread(Runnable {
            ProductIndexStore.save()
        }).start()
    }

    private fun createPopWindow(): KeyboardEditPopWindow {
        return KeyboardEditPopWindow(this).apply {
            setKeyboardType(1)
            setKeyboardListener(object : KeyboardEditPopWindow.KeyboardListener {
                override fun onIncrement() {//+
                    val item = productAdapter.getItem(productIndex)
                    val productIndexBean = ProductIndexStore.getProductIndex(item.productCode ?: "")
                    // With nothing typed, the count starts from the stored lots, so + adds to the
                    // saved value: stored 3 becomes input "3", then 4 is saved and shown.
                    if (lotsInput.isEmpty()) {
                        lotsInput.append(productIndexBean.lots)
                    }

                    if (lotsInput.isNotEmpty()) {
                        lotsInput.toString().toInt().plus(1).let {  //不為空，走入加1
                            lotsInput.clear()
                            lotsInput.append(it)
                        }
                    } else {//重置歸零之后點擊加1
                        lotsInput.append("1")
                    }
                    productIndexBean.lots = lotsInput.toString().toInt()
                    ProductIndexStore.saveProductIndex(item.productCode ?: "", productIndexBean)
                    // Refreshes only the tapped row, passing R.id.tv as the change payload.
                    productAdapter.notifyItemChanged(productIndex, R.id.tv)

                }

                override fun onDecrement() {//-

                    val item = productAdapter.getItem(productIndex)
                    val productIndexBean = ProductIndexStore.getProductIndex(item.productCode ?: "")
                    if (lotsInput.isEmpty()) {
                        lotsInput.append(productIndexBean.lots)
                    }
                    // Decrement stops at 1: 5 becomes 4, 1 stays 1, and a stored 0 becomes 1.
                    if (lotsInput.isNotEmpty()) {
                        (lotsInput.toString().toInt()).let {
                            lotsInput.clear()
                            lotsInput.append(
                                if (it > 1) { //大于1 走入减1
                                    it.minus(1)
                                } else {
                                    1
                                }
                            )
                        }
                    } else {//重置歸零之后點擊減1
                        lotsInput.append("0")
                    }
                    productIndexBean.lots = lotsInput.toString().toInt()
                    ProductIndexStore.saveProductIndex(item.productCode ?: "", productIndexBean)
                    productAdapter.notifyItemChanged(productIndex, R.id.tv) //更新商品手數
                }

                override fun onBackspace() {//<删除
                    val item = productAdapter.getItem(productIndex)
                    val productIndexBean = ProductIndexStore.getProductIndex(item.productCode ?: "")
                    // With empty input, the stored lots reset to 1, but the row and lotsInput are
                    // not refreshed.
                    if (lotsInput.isEmpty()) {
                        productIndexBean.lots = 1
                        ProductIndexStore.saveProductIndex(item.productCode ?: "", productIndexBean)
                        return
                    }

                    // Drops the last digit: "125" becomes "12" and 12 is saved; "7" becomes empty,
                    // so 0 is saved and the input becomes "0".
                    lotsInput.deleteCharAt(lotsInput.length - 1)  //移除最後一位
                    if (lotsInput.isNotEmpty()) {
                        lotsInput.toString().toInt().let {  //刪除之後判斷是否為空,空則手數為0
                            productIndexBean.lots = it
                        }
                    } else {//刪除後手數為0
                        productIndexBean.lots = 0
                    }
                    // Rebuilds the input from the saved number, so the text always matches what
                    // the store holds.
                    lotsInput.clear()
                    lotsInput.append(productIndexBean.lots) //更新最終手數
                    ProductIndexStore.saveProductIndex(item.productCode ?: "", productIndexBean)
                    productAdapter.notifyItemChanged(productIndex, R.id.tv) //更新商品手數

                }

                override fun dismiss() {
                    // Clears the highlight on the edited row and forgets the product; lotsInput
                    // keeps its text until the next row tap reloads it.
                    productAdapter.selectedPosition = -1
                    productAdapter.notifyItemChanged(productIndex)
                    productIndex = -1   //选中的商品
                }

                override fun appendDigit(value: String) {
                    // Seven digits at most (9,999,999) keeps toInt below the Int limit.
                    val maxLength = 7 // 设置允许输入的最大长度
                    if (lotsInput.length >= maxLength) return //超過最大長度 return
                    // A lone "0" is replaced rather than extended, so typing 5 after "0" gives
                    // "5", not "05".
                    if (lotsInput.length == 1) if (lotsInput.toString().toInt() == 0) {
                        //手數為0第二次輸入直接清空,取最后输入值
                        lotsInput.clear()
                    }
                    lotsInput.append(value)
                    lotsInput.let {
                        val item = productAdapter.getItem(productIndex)
                        val productIndexBean = ProductIndexStore.getProductIndex(item.productCode ?: "")
                        productIndexBean.lots = it.toString().toInt()
                        ProductIndexStore.saveProductIndex(item.productCode ?: "", productIndexBean)
                    }
                    productAdapter.notifyItemChanged(productIndex, R.id.tv)

                }

            })
        }
    }

    //----------------------------------------------------------------------------------------------adapter
    private fun createProductAdapter(): ProductAdapter {
        return ProductAdapter(null).apply {
            // Only taps on the tv child view open the keypad.
            addChildClickViewIds(R.id.tv)
            setOnItemChildClickListener { adapter, view, position ->
                productIndex = position
                productAdapter.selectedPosition = productIndex
                // A full refresh is needed because the old highlighted row must also be redrawn.
                productAdapter.notifyDataSetChanged() //必要
                val item = productAdapter.getItem(productIndex)
                //获取每个商品对应手数
                val productIndexBean = ProductIndexStore.getProductIndex(item.productCode ?: "")
                lotsInput.clear()
                // Loads this product's stored lots as the starting input before the popup shows.
                lotsInput.append(productIndexBean.lots)
                popWindow.showPopupWindow()
            }
        }
    }

    private fun createExchangeAdapter(): ExchangeAdapter {
        return ExchangeAdapter(null).apply {
            // A tap highlights the exchange and reloads the product list with the same name dedupe
            // as initData; productIndex is left unchanged.
            setOnItemClickListener { _, _, position ->
                val item = exchangeAdapter.getItem(position)
                selectedPosition = position

                exchangeAdapter.selectedPosition = selectedPosition
                exchangeAdapter.notifyDataSetChanged() //必要
                val products = ExchangeCache2.getExchangeContractMap()?.get(item.exchangeId)
                val productsJson = Gson().toJsonTree(products.orEmpty())
                val productBeans = Gson().fromJson<List<ExchangeBean>>(
                    productsJson,
                    object : TypeToken<List<ExchangeBean>>() {}.type
                )
                val productSet = HashSet<String?>()
                val uniqueProducts: ArrayList<ExchangeBean> =
                    productBeans.filterTo(ArrayList()) { productSet.add(it.productName) }
                productAdapter.setNewInstance(uniqueProducts.toMutableList())
            }
        }
    }
}
