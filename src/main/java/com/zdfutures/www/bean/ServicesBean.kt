package com.zdfutures.www.bean

/**
 * One server node of the node directory (a bare JSON array):
 * `{"app":{"name","restful","websocket"},"quote":{"restful","websocket"},"links":{"register","payment"},"log":…}`.
 */
data class ServicesBean(
    val app: App? = null,
    val quote: Quote? = null,
    val links: Links? = null,
    val log: String? = null
) {
    data class App(val name: String? = null, val restful: String? = null, val websocket: String? = null)

    data class Quote(val restful: String? = null, val websocket: String? = null)

    data class Links(val register: String? = null, val payment: String? = null)
}

/** The node record under the name LoginActivity2 uses. */
typealias AppOtherServicesBean = ServicesBean
