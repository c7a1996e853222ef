/*
 * Adds three created activities to ActivityStack and removes one of them. NavigationHelper.exitApp
 * must then finish only the two still listed and kill the process, which ShadowProcess records
 * instead of ending the JVM. A second test checks that WeakHandler passes a delayed message to its
 * callback and that removeMessages drops one still pending.
 */
package com.zdfutures.www.utils

import android.app.Activity
import android.os.Looper
import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class ActivityStackTest {
    @Test
    fun exitAppFinishesEveryOpenActivityAndEndsTheProcess() {
        val first = Robolectric.buildActivity(Activity::class.java).create().get()
        val second = Robolectric.buildActivity(Activity::class.java).create().get()
        val closed = Robolectric.buildActivity(Activity::class.java).create().get()
        listOf(first, second, closed).forEach { ActivityStack.add(it) }
        ActivityStack.remove(closed)
        // ActivityStack.application must be the application of the activities that were added.
        assertEquals(first.application, ActivityStack.application)

        NavigationHelper.exitApp()

        assertTrue(first.isFinishing && second.isFinishing)
        assertFalse(closed.isFinishing)
        // ShadowProcess records that the current pid was killed.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun weakHandlerRunsItsCallbackUnlessRemoved() {
        val seen = mutableListOf<Int>()
        val handler = WeakHandler(Looper.getMainLooper()) { seen.add(it.what); true }
        // Both messages are due at 20 ms, and the second is removed before the clock moves.
        handler.sendEmptyMessageDelayed(1, 20L)
        handler.sendEmptyMessageDelayed(2, 20L)
        handler.removeMessages(2)
        // Advancing the paused main looper by 50 ms runs every message due by then.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        assertEquals(listOf(1), seen)
    }
}
