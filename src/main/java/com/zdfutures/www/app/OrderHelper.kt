package com.zdfutures.www.app

import com.zdfutures.www.bean.Trade3003Bean
import com.zdfutures.www.http.ApiClient
import http.ErrorMapper
import http.HttpErrorHandler
import kotlinx.coroutines.launch

/** One-tap order actions of the K-line screen. */
object OrderHelper {
    /** Cancels the pending condition orders of one contract. */
    fun confirm(contractCode: String) {
        cancelPendingOrders { it.contractCode == contractCode }
    }

    /** Cancels each pending (state 0) condition order that matches, removing it from [PositionCache] on success. */
    internal fun cancelPendingOrders(match: (Trade3003Bean) -> Boolean) {
        val ctx = ApiClient.context ?: return
        ApiClient.scope.launch {
            for (order in PositionCache.getList().filter { it.state == 0 && match(it) }) {
                val result = try {
                    ApiClient.getApiService(ctx).cancelOrder(mapOf("orderId" to order.orderId))
                } catch (t: Throwable) {
                    ErrorMapper.fromThrowable(ctx, t)
                }
                if (result.errorCode == 0) {
                    PositionCache.getList().removeIf { it.orderId == order.orderId }
                } else {
                    HttpErrorHandler.handle(ctx, result)
                    return@launch
                }
            }
        }
    }
}
