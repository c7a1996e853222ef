package viewmodel

import kotlinx.coroutines.CoroutineScope

object ScopeCloseables {
    /** A closeable that cancels [scope] when closed. */
    fun asCloseable(scope: CoroutineScope): AutoCloseable = ScopeCloser(scope)
}
