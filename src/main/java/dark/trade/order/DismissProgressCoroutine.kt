package dark.trade.order

import kotlinx.coroutines.CoroutineScope

/**
 * This does not switch dispatcher, so the caller decides which thread dismisses the dialog.
 */
suspend fun DismissProgressCoroutine(mainActivity: MainActivity) {
    mainActivity.dismissProgressDialog()
}

class DismissProgressCoroutine(val activity: TradeOrderActivity2) {
    /**
     * Suspend entry point so dismissing the progress dialog can run inside a coroutine.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        activity.dismissProgressDialog()
    }
}

/**
 * Hides the dialog's progress indicator on whichever context calls it.
 */
internal suspend fun DismissProgressCoroutine(dialog: CloseOrderDialog) {
    dialog.dismissProgressDialog()
}
