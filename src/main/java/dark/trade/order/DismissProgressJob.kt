/*
 * Closes the order screen's progress dialog.
 */
package dark.trade.order

internal fun dismissProgressJob(activity: TradeOrderActivity2) {
    activity.dismissProgressDialog();
}
