package dark.trade.order

/**
 * Suspending function that does nothing and returns at once.
 */
suspend fun noOpAction() {
}
