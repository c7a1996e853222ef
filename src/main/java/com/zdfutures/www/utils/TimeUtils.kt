package com.zdfutures.www.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Clock strings of the trade log: the day an entry is filed under and the time of the entry. */
object TimeUtils {
    /** Today as "yyyy-MM-dd". */
    fun getCurrentDate(): String = format(System.currentTimeMillis(), "yyyy-MM-dd")

    /** Now as "HH:mm:ss". */
    fun getCurrentTime(): String = format(System.currentTimeMillis(), "HH:mm:ss")

    fun format(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(Date(millis))
}
