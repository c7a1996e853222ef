/*
 * Rebuilds the contract and product caches from several pending exchange requests, then refreshes
 * the activity's pager. refresh is a suspend function: it awaits the requests and builds one
 * product list with an extra copy per main product. It stores that list in ExchangeCache2, keys
 * each bean in ExchangeCache, flags option beans, rebuilds the lookup maps and switches to the
 * main thread last.
 */
package dark.trade.order

import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

class ContractListRefresher(private val requests: List<Deferred<HttpResult<List<ExchangeBean>>>>?, private val activity : MainActivity) {
    suspend fun refresh() {
        // With null requests the chain yields null, and productList falls back to an empty list;
        // awaitAll throws if any request failed.
        val responses = requests?.run{
            awaitAll()
        }
        val productList = responses?.run { val list = ArrayList<ExchangeBean>()
            forEach {
                // A response with null data adds nothing to the list.
                list.addAll(it.data ?: emptyList())
            }
            list
        } ?. run {
            toMutableList()
        } ?: mutableListOf<ExchangeBean>()

        // Keeps products with isMain 1 whose isMainConnection is not 1.
        val mainProductList = productList.filter { it.isMain == 1 && it.isMainConnection != 1 }.toMutableList()
        ExchangeCache2.setMainProductList(mainProductList)

        for (i in  mainProductList.indices) {
            val mainEntry = mainProductList[i]
            // Always found, since mainEntry comes from productList; the copy goes before the first
            // product sharing its productCode.
            var index = productList.indexOfFirst { it.productCode == mainEntry.productCode }
            // copy with only the first constructor field set to 1
            val mainProduct = mainProductList[i].copy(1)
            productList.add(index,mainProduct)
        }

        ExchangeCache2.saveProductList(productList)

        for (i in  productList.indices) {
            // The key is contractCode followed by isMainConnection; products sharing both
            // overwrite each other, so the last one in the list wins.
            ExchangeCache.put (productList[i].contractCode + productList[i].isMainConnection,productList[i])
        }

        // Only the first matching product is flagged; for entries that are not main connections,
        // the match must also have isMainConnection 0. The cached bean is updated and put back
        // under the same key.
        ExchangeCache2.getOptionList()?.run {
            for (i in  this.indices) {
                if (this[i].isMainConnection == 1) {
                    productList.find{ it.contractCode == this[i].contractId }  ?. apply {
                        ExchangeCache.put (this.contractCode + this.isMainConnection,ExchangeCache .getExchangeBean(this.contractCode + this.isMainConnection)?. apply {
                            option = true } ) }
                }else {
                    productList.find{ it.contractCode == this[i].contractId && it.isMainConnection == 0 }  ?. apply { ExchangeCache.put (this.contractCode + this.isMainConnection,ExchangeCache.getExchangeBean(this.contractCode + this.isMainConnection)?. apply {
                        option = true } ) }
                }
            }
        }

        activity.exchangeProductMap.clear()

        // Replaces the main list set earlier with one filtered from getContracts, or an empty list
        // when that returns null.
        val mainProductListTemp = (ExchangeCache2.getContracts()?.filter {it.isMain == 1 && it.isMainConnection != 1} ?: ArrayList()).toMutableList()
        ExchangeCache2.setMainProductList(mainProductListTemp)

        productList.groupBy {
            it.productCode
        }.run {
            ExchangeCache2.setProductMap(this)
        }

        (ExchangeCache2.getExchangeList() ?. run {
            for (i in this.indices) {
                val productListChild = productList.filter { it.exchangeId == this[i].exchangeCode }.toMutableList()
                // A null exchangeCode maps under the empty key; the map was cleared above, so only
                // current exchanges remain.
                activity. exchangeProductMap[this[i].exchangeCode ?: ""] = productListChild
            }
            ExchangeCache2.setExchangeContractMap(activity.exchangeProductMap)
        })

        withContext(Dispatchers.Main) {
            //刷新行情
            activity.refreshPagerAdapter()
        }
    }
}
