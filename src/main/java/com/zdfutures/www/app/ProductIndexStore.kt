package com.zdfutures.www.app

import com.zdfutures.www.bean.ProductIndexBean

/** Order defaults per productCode (over-price, stop ticks, lots); [save] keeps them for the next start. */
object ProductIndexStore {
    private const val KEY = "productIndex"
    private var beans: MutableMap<String, ProductIndexBean>? = null

    private fun beans(): MutableMap<String, ProductIndexBean> =
        beans ?: (HawkJson.get<HashMap<String, ProductIndexBean>>(KEY) ?: HashMap()).also { beans = it }

    /** The product's defaults; a new default bean when none was stored. */
    fun getProductIndex(productCode: String): ProductIndexBean = beans().getOrPut(productCode) { ProductIndexBean() }

    fun saveProductIndex(productCode: String, bean: ProductIndexBean) {
        beans()[productCode] = bean
    }

    fun save() {
        HawkJson.put(KEY, beans())
    }

    internal fun unload() {
        beans = null
    }
}
