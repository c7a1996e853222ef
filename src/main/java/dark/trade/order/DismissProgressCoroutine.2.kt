package dark.trade.order

import kotlinx.coroutines.CoroutineScope

class DismissProgressCoroutine(val activity: TradeOrderActivity2) {
    /**
     * Suspend entry point so dismissing the progress dialog can run inside a coroutine.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        activity.dismissProgressDialog()
    }
}
