/*
 * Awaits every exchange-list request, flattens the contracts into one list and fills
 * ExchangeCache2, ExchangeCache and the splash activity's exchangeMap from it. Null results and
 * null data lists are skipped, and a null deferred list gives an empty list.
 */
package dark.trade.order

import com.zdfutures.www.app.ExchangeCache
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

class ExchangeListMerger(
    private val deferreds: List<Deferred<HttpResult<List<ExchangeBean>>?>>?,
    private val splash: SplashActivity?,
) {

    suspend operator fun invoke() {
        val allData: MutableList<ExchangeBean> = deferreds?.awaitAll()
            ?.filterNotNull()
            ?.flatMapTo(ArrayList()) { it.data ?: emptyList() }
            ?.toMutableList()
            ?: ArrayList()
        val mainData = ArrayList(allData.filter { it.isMain == 1 })
        var index: Int
        ExchangeCache2.setMainProductList(mainData)

        // 将 isMain 为 1 的合约复制一份，插到同一品种的第一个合约之前
        for (i in mainData.indices) {
            // The index is never -1, because each main contract is itself in allData. Each insert
            // shifts later positions, so the search is repeated on every pass.
            index = allData.indexOfFirst { it.productCode == mainData[i].productCode }
            allData.add(index, mainData[i].copy(1))
        }

        ExchangeCache2.saveProductList(allData)
        for (i in allData.indices) {
            // Entries with the same contractCode and isMainConnection pair overwrite one another.
            ExchangeCache.put(allData[i].contractCode + allData[i].isMainConnection, allData[i])
        }

        val groupedData = allData.groupBy { it.productCode }
        ExchangeCache2.setProductMap(groupedData)

        ExchangeCache2.getExchangeList()?.let { list ->
            for (i in list.indices) {
                // Each exchange gets every contract whose exchangeId matches its code, including
                // the inserted copies.
                val exchangeContracts = allData.filter { it.exchangeId == list[i].exchangeCode }.toMutableList()
                splash!!.exchangeMap[list[i].exchangeCode ?: ""] = exchangeContracts
            }
            ExchangeCache2.setExchangeContractMap(splash!!.exchangeMap)
        }
    }
}
