/*
 * Checks the shapes of the current date and time strings. It also checks that TimeUtils.format
 * with a millisecond pattern round-trips: parsing the text back with the same pattern returns the
 * same millis. That holds only if format uses the same time zone as SimpleDateFormat's default.
 */
package com.zdfutures.www.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Locale

class TimeUtilsTest {
    @Test
    fun formatsTheTradeLogKeysAndTheServerClock() {
        assertTrue(TimeUtils.getCurrentDate().matches(Regex("""\d{4}-\d{2}-\d{2}""")))
        assertTrue(TimeUtils.getCurrentTime().matches(Regex("""\d{2}:\d{2}:\d{2}""")))

        // LoginActivity2 compares the phone clock with the server time in this pattern.
        val pattern = "yyyy-MM-dd HH:mm:ss:SSS"
        // The trailing 123 ms make the SSS field part of the round trip.
        val millis = 1_710_379_800_123L
        val text = TimeUtils.format(millis, pattern)
        assertEquals(millis, SimpleDateFormat(pattern, Locale.US).parse(text)!!.time)
    }
}
