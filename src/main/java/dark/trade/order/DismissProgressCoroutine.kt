package dark.trade.order

/**
 * This does not switch dispatcher, so the caller decides which thread dismisses the dialog.
 */
suspend fun DismissProgressCoroutine(mainActivity: MainActivity) {
    mainActivity.dismissProgressDialog()
}
