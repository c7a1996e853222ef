/*
 * Hides the given activity's progress dialog when run is called.
 */
package dark.trade.order

class DismissProgressTask(
    private val activity: TradeOrderActivity,
) {
    fun run() {
        activity.dismissProgressDialog()
    }
}
