/*
 * Edits a per-product overPrice value. The first list shows exchanges, and the second shows the
 * products of the chosen exchange with duplicate product names removed. Tapping a product's child
 * view copies its stored overPrice into inputBuffer, records the row in selectedPosition and opens
 * a numeric keyboard popup. Each key then rewrites inputBuffer, stores the resulting integer
 * through ProductIndexStore and refreshes that row. Dismissing the popup clears the selection, and
 * onStop saves ProductIndexStore on a background thread.
 */
package dark.trade.order

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zdfutures.www.R
import com.zdfutures.www.adapter.ExchangeAdapter
import com.zdfutures.www.adapter.ProductAdapter
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.ProductIndexStore
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.ProductIndexBean
import com.zdfutures.www.databinding.OverPriceBinding
import com.zdfutures.www.popwindow.KeyboardEditPopWindow

class OverPriceActivity(private val layoutId: Int = R.layout.G) :
    BaseActivity<OverPriceBinding>() {

    private val exchangeAdapter: ExchangeAdapter by lazy { createExchangeAdapter() }
    private val productAdapter: ProductAdapter by lazy { createProductAdapter() }
    /**
     * Row of the product being edited in productAdapter, or -1 when none. The keyboard handlers
     * index the adapter with it, so a product tap must set it before any key is used.
     */
    private var selectedPosition: Int = -1
    /**
     * Created on the first product tap and reused afterwards; its listener shares inputBuffer and
     * selectedPosition with this activity.
     */
    private val keyboardPopup: KeyboardEditPopWindow by lazy {
        createKeyboardPopup()
    } // 数字键盘
    private var selectedExchangeIndex = 0 //交易所列表位置
    /**
     * Seeded from the product's stored overPrice when the popup opens, so typed digits are
     * appended after that value: stored 12, then typing 3, gives 123.
     */
    val inputBuffer = StringBuilder("") // 缓存输入的文字

    private fun createExchangeAdapter(): ExchangeAdapter {
        return ExchangeAdapter(null).apply {
            setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->

                val item: ExchangeBean = this@OverPriceActivity.exchangeAdapter.getItem(position)
                // Inside apply, this is the exchange adapter, so this sets the adapter's own
                // selectedPosition, not the activity's product selection.
                this.selectedPosition = position
                this@OverPriceActivity.exchangeAdapter.selectedPosition = this.selectedPosition
                this@OverPriceActivity.exchangeAdapter.notifyDataSetChanged()

                val productMap: Map<String?, List<ExchangeBean>>? =
                    ExchangeCache2.getExchangeContractMap()

                val productList: List<ExchangeBean>? = productMap?.get(item.exchangeId)

                // The Gson round trip builds fresh ExchangeBean copies, so the product adapter
                // never holds the cached beans. An exchange with no entry gives JsonNull, fromJson
                // returns null, and the list falls back to empty.
                val jsonElement = Gson().toJsonTree(productList)
                val type = object : TypeToken<MutableList<ExchangeBean>>() {}.type
                val products: MutableList<ExchangeBean> = Gson().fromJson(jsonElement, type) ?: ArrayList()
                // 使用一个 Set 来跟踪已经见过的 productName
                val seenNames = HashSet<String?>()
                val uniqueList: MutableList<ExchangeBean> = ArrayList()

                // 遍历原始的 products 列表
                for (bean in products) {
                    // 如果 add 方法返回 true，说明这个 productName 是第一次出现
                    // 我们就把它添加到结果列表中
                    if (seenNames.add(bean.productName)) {
                        uniqueList.add(bean)
                    }
                }
                // Only the first bean for each productName is kept, in list order: names A, A, B
                // yield A, B. Beans whose name is null are all treated as one name, so only the
                // first of them is kept.
                productAdapter.setList(uniqueList.toMutableList())
            }
        }
    }

    private fun createProductAdapter(): ProductAdapter {
        return ProductAdapter(null).apply {
            addChildClickViewIds(R.id.T1)
            setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->

                selectedPosition = position
                this@OverPriceActivity.selectedPosition = position // the bare name above is the adapter's own
                this@OverPriceActivity.productAdapter.selectedPosition = selectedPosition
                this@OverPriceActivity.productAdapter.notifyDataSetChanged()

                val productExchange: ExchangeBean =
                    this@OverPriceActivity.productAdapter.getItem(selectedPosition)

                // A null productCode is looked up as an empty string; every read and write of the
                // store in this class uses the same fallback.
                val productIndexBean: ProductIndexBean =
                    ProductIndexStore.getProductIndex(productExchange.productCode ?: "")
                // The buffer is reset to this product's current value, so later keys edit that
                // value rather than digits left over from a previously edited product.
                inputBuffer.setLength(0)
                inputBuffer.append(productIndexBean.overPrice)
                keyboardPopup.showPopupWindow()
            }
        }
    }

    /**
     * Every key handler reads productAdapter.getItem(selectedPosition), so a product must have
     * been tapped first. Each edit writes overPrice back through ProductIndexStore and
     * refreshes only that row.
     */
    private fun createKeyboardPopup(): KeyboardEditPopWindow {
        return KeyboardEditPopWindow(this).also { popup ->
            popup.setKeyboardType(1)
            popup.setKeyboardListener(object : KeyboardEditPopWindow.KeyboardListener {
                override fun dismiss() {
                    // The row is notified before selectedPosition is reset to -1, so the
                    // previously edited row is redrawn with the cleared selection.
                    productAdapter.selectedPosition = -1
                    productAdapter.notifyItemChanged(selectedPosition)
                    selectedPosition = -1
                }

                override fun appendDigit(number: String) {
                    // The buffer is capped at seven digits, so the largest value typed here is
                    // 9,999,999 and toInt cannot overflow.
                    if (inputBuffer.length < 7) {
                        // 1. 如果当前只有一个字符，检查一下是不是0
                        if (inputBuffer.length == 1 && inputBuffer.toString().toInt() == 0) {
                            // 如果是，就清空，为输入新数字做准备
                            inputBuffer.setLength(0)
                        }
                        // 将新数字追加到缓冲区
                        inputBuffer.append(number)
                        // 步骤 A: 找到用户正在操作的那个合约
                        val item: ExchangeBean = productAdapter.getItem(selectedPosition)

                        // 步骤 B: 使用合约的 ID，从缓存中获取它的配置
                        val productIndexBean: ProductIndexBean =
                            ProductIndexStore.getProductIndex(item.productCode ?: "")

                        // 步骤 C: 修改缓存中的价格
                        productIndexBean.overPrice = inputBuffer.toString().toInt()

                        // 步骤 D: 把配置存回缓存
                        ProductIndexStore.saveProductIndex(
                            item.productCode ?: "",
                            productIndexBean
                        )

                        // 步骤 E: 刷新UI
                        productAdapter.notifyItemChanged(selectedPosition, R.id.T1)
                    }
                }

                // Deleting the last digit stores whatever remains: 123 becomes 12. A single 5
                // leaves an empty buffer, which is stored as 0; the buffer stays empty, so the
                // next digit starts a new number.
                override fun onBackspace() {
                    val item: ExchangeBean = productAdapter.getItem(selectedPosition)

                    // 步骤 B: 使用合约的 ID，从缓存中获取它的配置
                    val productIndexBean: ProductIndexBean =
                        ProductIndexStore.getProductIndex(
                            item.productCode ?: ""
                        )
                    // 步骤 C: 修改缓存中的价格
                    if (inputBuffer.isEmpty()) {
                        // When there is nothing left to delete, overPrice is still written as 0
                        // and saved.
                        productIndexBean.overPrice = 0
                        ProductIndexStore.saveProductIndex(
                            item.productCode ?: "",
                            productIndexBean
                        )
                        // The view id is passed as a change payload, which lets the adapter update
                        // just that part of the row instead of fully rebinding it. The other key
                        // handlers refresh the row the same way.
                        productAdapter.notifyItemChanged(selectedPosition, R.id.T1)

                        return
                    }
                    // 删除缓冲区中的最后一个字符
                    inputBuffer.deleteCharAt(inputBuffer.length - 1)
                    if (inputBuffer.isNotEmpty()) {
                        // 用缓冲区中剩余的数字作为新价格
                        productIndexBean.overPrice = inputBuffer.toString().toInt()
                    } else productIndexBean.overPrice = 0
                    // 步骤 D: 把配置存回缓存
                    ProductIndexStore.saveProductIndex(
                        item.productCode ?: "",
                        productIndexBean
                    )
                    // 步骤 E: 刷新UI
                    productAdapter.notifyItemChanged(selectedPosition, R.id.T1)
                }

                // An empty buffer is first seeded from the stored overPrice, then one is added and
                // the result is stored. For example, an empty buffer with a stored 41 gives 42; a
                // non-empty buffer is used as it stands.
                override fun onIncrement() {
                    // 步骤 A: 找到用户正在操作的那个合约
                    val item: ExchangeBean = productAdapter.getItem(selectedPosition)

                    // 步骤 B: 使用合约的 ID，从缓存中获取它的配置
                    val productIndexBean: ProductIndexBean =
                        ProductIndexStore.getProductIndex(
                            item.productCode ?: ""
                        )
                    // 1. 如果缓冲区是空的，先从缓存的配置里拿一个初始值
                    if (inputBuffer.isEmpty()) {
                        inputBuffer.append(productIndexBean.overPrice)
                    }

                    // 2. 如果我们有数值可以操作
                    if (inputBuffer.isNotEmpty()) {
                        // 从缓冲区取出当前数字并+1
                        val currentNumber = inputBuffer.toString().toInt()
                        val newNumber = currentNumber + 1

                        // 清空缓冲区，准备存入新结果
                        inputBuffer.setLength(0)

                        // 将新结果写回缓冲区
                        inputBuffer.append(newNumber)
                    } else {
                        // 3. 如果从头到尾都没有数字，就默认为1
                        inputBuffer.append("1")
                    }

                    // 步骤 C: 修改缓存中的价格
                    productIndexBean.overPrice = inputBuffer.toString().toInt()

                    // 步骤 D: 把配置存回缓存
                    ProductIndexStore.saveProductIndex(
                        item.productCode ?: "",
                        productIndexBean
                    )

                    // 步骤 E: 刷新UI
                    productAdapter.notifyItemChanged(selectedPosition, R.id.T1)
                }

                // Works like onIncrement but never goes below zero: 10 becomes 9, while 0 stays 0
                // and is saved again.
                override fun onDecrement() {
                    // 步骤 A: 找到用户正在操作的那个合约
                    val item: ExchangeBean = productAdapter.getItem(
                        selectedPosition
                    )

                    // 步骤 B: 使用合约的 ID，从缓存中获取它的配置
                    val productIndexBean: ProductIndexBean =
                        ProductIndexStore.getProductIndex(
                            item.productCode ?: ""
                        )
                    // 1. 如果缓冲区是空的，先从缓存的配置里拿一个初始值
                    if (inputBuffer.isEmpty()) {
                        inputBuffer.append(productIndexBean.overPrice)
                    }

                    // 2. 如果我们有数值可以操作
                    if (inputBuffer.isNotEmpty()) {
                        // 从缓冲区取出当前数字
                        var currentNumber = inputBuffer.toString().toInt()

                        // 3. 执行减法，但要保证不能小于0
                        if (currentNumber != 0) {
                            currentNumber -= 1
                        }
                        // 清空缓冲区，准备存入新结果
                        inputBuffer.setLength(0)

                        // 将新结果写回缓冲区
                        inputBuffer.append(currentNumber)
                    } else {
                        // 如果从头到尾都没有数字，就默认为0
                        inputBuffer.append("0")
                    }
                    // 步骤 C: 修改缓存中的价格
                    productIndexBean.overPrice = inputBuffer.toString().toInt()

                    // 步骤 D: 把配置存回缓存
                    ProductIndexStore.saveProductIndex(
                        item.productCode ?: "",
                        productIndexBean
                    )

                    // 步骤 E: 刷新UI
                    productAdapter.notifyItemChanged(selectedPosition, R.id.T1)
                }

            })
        }
    }

    override fun getLayoutRes(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both lists get their layout managers and adapters here, and each lazy adapter is created
        // on its first access in this method.
        bindingView.exchangeList.layoutManager = LinearLayoutManager(this)
        bindingView.productList.layoutManager = LinearLayoutManager(this)
        bindingView.exchangeList.adapter = exchangeAdapter
        bindingView.productList.adapter = productAdapter
    }

    override fun network(event: Int) {
    }

    /**
     * Loads the exchange list and shows the products for selectedExchangeIndex, using the same
     * copy-and-deduplicate steps as an exchange tap. Nothing in this class changes that index from
     * 0.
     */
    override fun initData() {
        exchangeAdapter.setList(ExchangeCache2.getExchangeList())
        exchangeAdapter.selectedPosition = selectedExchangeIndex
        val productMap = ExchangeCache2.getExchangeContractMap()
        var productList: List<ExchangeBean>? = null

        // 仅当 productMap 不为空时，才按当前交易所的 exchangeId 去获取数据
        if (productMap != null) {
            // getOrNull returns null instead of throwing for an empty or too-short list. The map
            // is then queried with a null key.
            val exchangeId: String? =
                ExchangeCache2.getExchangeList()?.getOrNull(selectedExchangeIndex)?.exchangeId
            productList = productMap[exchangeId]
        }

        val jsonElement = Gson().toJsonTree(productList)

        // 创建我们想要的目标类型的 TypeToken
        val listType = object : TypeToken<MutableList<ExchangeBean?>?>() {}.type

        // 将 JsonTree 从 Gson 转换回我们强类型的列表
        val products: MutableList<ExchangeBean> = Gson().fromJson(jsonElement, listType) ?: ArrayList()

        // 使用一个 Set 来跟踪已经见过的 productName
        val seenNames = HashSet<String?>()
        val uniqueList: MutableList<ExchangeBean> = ArrayList()

        // 遍历原始的 products 列表
        for (bean in products) {
            // 如果 add 方法返回 true，说明这个 productName 是第一次出现
            // 我们就把它添加到结果列表中
            if (seenNames.add(bean.productName)) {
                uniqueList.add(bean)
            }
        }
        productAdapter.setList(uniqueList.toMutableList())
    }

    override fun onStop() {
        super.onStop()
        // ProductIndexStore is saved on a new thread each time the screen stops, so the save does
        // not block the UI thread.
        Thread { ProductIndexStore.save() }.start()
    }
}
