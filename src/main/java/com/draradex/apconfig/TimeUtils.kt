/*
 * getCurrent supplies wall-clock milliseconds, which the CSA frame divides into seconds;
 * formatTime always formats in the US locale.
 */
package com.draradex.apconfig

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Time of the SDK's log entries.
 */
object TimeUtils {
    fun getCurrent(): Long = System.currentTimeMillis()

    fun formatTime(time: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(Date(time))
}
