/*
 * Closes the login screen's progress dialog whenever run is called.
 */
package dark.trade.order

internal class DismissDialogTask(private val activity: LoginActivity2) {
    fun run() {
        activity.dismissProgressDialog()
    }
}
