/*
 * Calls showToast from worker threads and checks that null and empty text show no toast, while
 * real text shows once the main looper runs. It then checks formatting: half-up rounding to a
 * given number of places, plain notation for small numbers, and volumes without a trailing ".0".
 */
package com.zdfutures.www.utils

import android.os.Looper
import com.zdfutures.www.utils.ToastUtils.toPlain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToastUtilsTest {
    @Test
    fun showsToastsFromAnyThreadButNotEmptyMessages() {
        val worker = Thread { ToastUtils.showToast(null); ToastUtils.showToast("") }
        // Joining waits for the worker, and idling the main looper then runs any toast it posted.
        worker.start(); worker.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getTextOfLatestToast())

        Thread { ToastUtils.showToast("余额不足") }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun formatsPricesHalfUpAndVolumesPlain() {
        assertEquals("3499.80", ToastUtils.formatDecimal(3500.0 - 0.2, 2))
        // The double nearest 1.005 is just below it, so rounding the raw binary value would give
        // "1.00", yet "1.01" is expected.
        assertEquals("1.01", ToastUtils.formatDecimal(1.005, 2))
        // 3512.5 rounded to no decimals goes up, to 3513.
        assertEquals("3513", ToastUtils.formatDecimal(3512.5, 0))
        // 1.0E-4 must print as "0.0001", not in scientific notation.
        assertEquals("0.0001", 1.0E-4.toPlain())
        assertEquals("2", ToastUtils.formatVolume(2.0))
        assertEquals("2.5", ToastUtils.formatVolume(2.5))
    }
}
