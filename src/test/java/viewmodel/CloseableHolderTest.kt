/*
 * Checks CloseableHolder's close rules. clear closes the unkeyed and keyed closeables and cancels
 * the scope, and a second clear closes nothing again. A key put twice closes the closeable it
 * replaces, and anything added after clear is closed at once. A throwing close is wrapped in a
 * RuntimeException that stops the remaining closes. Counted records how often close runs.
 */
package viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class CloseableHolderTest {
    private class Counted : AutoCloseable {
        var closes = 0
        override fun close() { closes++ }
    }

    @Test
    fun clearClosesEverythingOnceAndTheScope() {
        val scope = CoroutineScope(Job())
        val unkeyed = Counted()
        val holder = CloseableHolder(scope, unkeyed)
        val keyed = Counted()
        holder.putCloseable("k", keyed)
        assertSame(keyed, holder.getCloseable<Counted>("k"))

        holder.clear()
        // The second clear must not close anything again, so both counters stay at 1.
        holder.clear()

        assertEquals(1, unkeyed.closes)
        assertEquals(1, keyed.closes)
        assertFalse(scope.isActive)
    }

    @Test
    fun replacedKeyedOneIsClosedAndLateOnesAreClosedAtOnce() {
        val holder = CloseableHolder()
        val first = Counted()
        val second = Counted()
        holder.putCloseable("k", first)
        // Replacing key k closes first at once, while second stays open until clear.
        holder.putCloseable("k", second)
        assertEquals(1, first.closes)
        assertEquals(0, second.closes)

        holder.clear()
        val late = Counted()
        holder.addCloseable(late)
        val lateKeyed = Counted()
        holder.putCloseable("other", lateKeyed)
        assertEquals(1, late.closes)
        assertEquals(1, lateKeyed.closes)
    }

    @Test
    fun aThrowingCloseIsWrappedAndStopsTheLoop() {
        val after = Counted()
        // The constructor's closeable throws IllegalStateException and the keyed one IOException;
        // the caught cause is the IOException, so keyed closeables are closed first. after, added
        // later, is never reached.
        val holder = CloseableHolder(AutoCloseable { throw IllegalStateException("boom") })
        holder.putCloseable("k", AutoCloseable { throw java.io.IOException("io") })
        holder.addCloseable(after)
        try {
            holder.clear()
            fail("expected a RuntimeException")
        } catch (e: RuntimeException) {
            assertTrue(e.cause is java.io.IOException)
        }
        assertEquals(0, after.closes)
    }

    @Test
    fun scopeCloserCancelsItsScope() {
        val scope = CoroutineScope(Job())
        // Closing ScopeCloser cancels the scope's Job, so isActive turns false.
        ScopeCloser(scope).close()
        assertFalse(scope.isActive)
    }
}
