/*
 * Holds AutoCloseable objects, some under string keys, and closes them all once in clear. The map
 * and set are guarded by lock, while the volatile closed flag makes later additions close right
 * away instead of being kept.
 */
package viewmodel

import androidx.annotation.MainThread
import kotlinx.coroutines.CoroutineScope

/**
 * Util class that stores [AutoCloseable] objects and close them in [clear].
 */
class CloseableHolder() {
    @Volatile
    private var closed = false
    private val lock = LockObject()
    private val keyedCloseables: MutableMap<String, AutoCloseable> = mutableMapOf()
    private val closeables: MutableSet<AutoCloseable> = mutableSetOf()

    /**
     * Stores the scope's closeable under a fixed key, so a later putCloseable with that key closes
     * and replaces it.
     */
    constructor(viewModelScope: CoroutineScope) : this() {
        putCloseable("androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY", ScopeCloseables.asCloseable(viewModelScope))
    }

    constructor(viewModelScope: CoroutineScope, vararg closeables: AutoCloseable) : this(viewModelScope) {
        this.closeables.addAll(closeables)
    }

    constructor(vararg closeables: AutoCloseable) : this() {
        this.closeables.addAll(closeables)
    }

    /**
     * Null is skipped; any exception from close is rethrown wrapped in a RuntimeException.
     */
    private fun closeOrThrow(closeable: AutoCloseable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    fun addCloseable(closeable: AutoCloseable) {
        // After clear nothing is stored; the new closeable is handed straight to closeOrThrow.
        if (closed) {
            closeOrThrow(closeable)
            return
        }

        synchronized(lock) {
            closeables.add(closeable)
        }
    }


    fun putCloseable(key: String, closeable: AutoCloseable) {
        if (closed) {
            closeOrThrow(closeable)
            return
        }

        val oldCloseable = synchronized(lock) {
            keyedCloseables.put(key, closeable)
        }
        // put returns the previous value for the key, or null when there was none, which
        // closeOrThrow skips.
        closeOrThrow(oldCloseable)
    }

    @MainThread
    fun clear() {
        if (closed) {
            return
        }
        // Set before closing, so a failing close still leaves the holder closed; its exception
        // stops the loops, and the entries after it stay open.
        closed = true
        synchronized(lock) {
            for (closeable in keyedCloseables.values) {
                closeOrThrow(closeable)
            }

            for (closeable in closeables) {
                closeOrThrow(closeable)
            }

            closeables.clear()
        }
    }

    fun <T : AutoCloseable> getCloseable(key: String): T? {
        synchronized(lock) {
            // The cast is not checked at runtime; a wrong T fails only where the result is used.
            return keyedCloseables[key] as T?
        }
    }
}
