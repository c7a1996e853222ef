/*
 * Wraps a coroutine context as both a scope and an AutoCloseable whose close cancels that
 * context's Job, including another scope's Job when built from that scope.
 */
package viewmodel

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class ScopeCloser(private val context: CoroutineContext) : AutoCloseable, CoroutineScope {
    constructor(coroutineScope: CoroutineScope) : this(coroutineScope.coroutineContext)

    override val coroutineContext: CoroutineContext get() = context
    override fun close() {
        coroutineContext.cancel()
    }
}
