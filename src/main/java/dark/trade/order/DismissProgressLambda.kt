/*
 * Closes the trade order activity's progress dialog from coroutine code.
 */
package dark.trade.order

internal suspend fun dismissProgress(activity: TradeOrderActivity) {
        activity.dismissProgressDialog()
}
