package com.zdfutures.www.app

import com.zdfutures.www.bean.ExchangeBean

/**
 * Exchanges and contracts as loaded at start and on refresh: all contracts (with the inserted
 * main-continuous copies), the dominant contracts, contracts by product and by exchange, and the
 * favourites resolved to contracts.
 */
object ExchangeCache2 {
    private var exchangeList: List<ExchangeBean>? = null
    private var contracts: List<ExchangeBean>? = null
    private var mainProductList: List<ExchangeBean> = emptyList()
    private var productMap: Map<String?, List<ExchangeBean>>? = null
    private var exchangeContractMap: Map<String?, List<ExchangeBean>>? = null
    private var optionalContracts: List<ExchangeBean>? = null

    fun getExchangeList(): List<ExchangeBean>? = exchangeList
    fun setExchangeList(list: List<ExchangeBean>?) {
        exchangeList = list
    }

    fun getContracts(): List<ExchangeBean>? = contracts
    fun saveProductList(list: MutableList<ExchangeBean>?) {
        contracts = list
    }

    /** Dominant contracts (`isMain == 1`), without the main-continuous copies. */
    fun getMainList(): List<ExchangeBean> = mainProductList
    fun setMainProductList(list: MutableList<ExchangeBean>?) {
        mainProductList = list ?: emptyList()
    }

    /** Contracts by productCode. */
    fun getProductMap(): Map<String?, List<ExchangeBean>>? = productMap
    fun setProductMap(map: Map<String?, List<ExchangeBean>>?) {
        productMap = map
    }

    /** Contracts by the exchangeCode of their exchange. */
    fun getExchangeContractMap(): Map<String?, List<ExchangeBean>>? = exchangeContractMap
    fun setExchangeContractMap(map: Map<String, List<ExchangeBean>>?) {
        exchangeContractMap = map?.let { HashMap<String?, List<ExchangeBean>>(it) }
    }

    fun getOptionalContracts(): List<ExchangeBean>? = optionalContracts
    fun setOptionalContracts(list: List<ExchangeBean>?) {
        optionalContracts = list
    }

    /** The favourites as the server lists them (`{contractId, isMainConnection}`). */
    private var optionList: List<ExchangeBean>? = null
    fun getOptionList(): List<ExchangeBean>? = optionList
    fun setOptionList(list: List<ExchangeBean>?) {
        optionList = list
    }

    /**
     * Takes the contracts of every exchange: before the first contract of each product that has a
     * dominant contract (`isMain == 1`) it inserts a main-continuous copy of it
     * (`isMainConnection = 1`), then fills every list and map above and [ExchangeCache] under
     * `contractCode + isMainConnection`. Contracts that were favourites stay flagged. Returns the
     * merged list.
     */
    fun mergeContracts(loaded: List<ExchangeBean>): List<ExchangeBean> {
        val all = loaded.filter { it.isMainConnection != 1 }.toMutableList()
        val mains = all.filter { it.isMain == 1 }.toMutableList()
        for (main in mains) {
            all.add(all.indexOfFirst { it.productCode == main.productCode }, main.copy(1))
        }
        val favourites = optionalContracts.orEmpty().map { it.contractCode + it.isMainConnection }.toSet()
        for (bean in all) {
            val key = bean.contractCode + bean.isMainConnection
            if (key in favourites) bean.setOption(true)
            ExchangeCache.put(key, bean)
        }
        saveProductList(all)
        setMainProductList(mains)
        setProductMap(all.groupBy { it.productCode })
        setExchangeContractMap(exchangeList.orEmpty().associate { exchange ->
            (exchange.exchangeCode ?: "") to all.filter { it.exchangeId == exchange.exchangeCode }
        })
        return all
    }

    fun clear() {
        exchangeList = null
        contracts = null
        mainProductList = emptyList()
        productMap = null
        exchangeContractMap = null
        optionalContracts = null
        ExchangeCache.clear()
    }
}
