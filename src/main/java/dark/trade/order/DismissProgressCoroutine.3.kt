package dark.trade.order

/**
 * Hides the dialog's progress indicator on whichever context calls run().
 */
internal class DismissProgressCoroutine(
    private val dialog: CloseOrderDialog,
) {
    suspend fun run() {
        dialog.dismissProgressDialog()
    }
}
