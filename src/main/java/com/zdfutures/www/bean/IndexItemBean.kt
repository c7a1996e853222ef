package com.zdfutures.www.bean

/** An indicator in the indicator picker: `type` 1 main chart, 2 sub chart. */
data class IndexItemBean(val name: String, val type: Int, var select: Boolean)

/** A quote-list column header and whether it is shown. */
data class QuotaHeaderBean(val name: String?, var select: Boolean)
