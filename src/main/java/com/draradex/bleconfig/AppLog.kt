/*
 * Keeps an in-memory, time-stamped list of log lines that each BLE configuration run fills and
 * clears. The list is replaced rather than edited, and the replacement happens under the object's
 * lock. Readers take the current snapshot from the volatile logs property without locking.
 */
package com.draradex.bleconfig

import com.draradex.bleconfig.log.BLEDebugLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The log of the last configuration run, read by BLEConfigurationManager.getLogsOfLastConfiguration.
 */
object AppLog {
    private const val MAX_LOGS = 1000

    /**
     * All of these accessors return the same single object, so Java and Kotlin callers share one
     * log.
     */
    @JvmField
    val instance = this

    val logChannel: AppLog get() = this

    @Volatile
    var logs: List<BLEDebugLog>? = null

    fun getInstance(): AppLog = this

    fun getLogger(): AppLog = this

    fun logger(): AppLog = this

    /**
     * Adds a line; a null type counts as 0, an empty message as "--". The oldest lines go past
     * MAX_LOGS.
     */
    @Synchronized
    fun log(message: String?, type: Int?) {
        val time = TimeUtil.now()
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. With
        // the ROOT locale the digits stay the same whatever the device language is.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(Date(time))
        // The copy is made so that a list a reader already holds is never changed. A null logs
        // value starts the copy from an empty list.
        val list = ArrayList(logs ?: emptyList())
        list.add(BLEDebugLog(type ?: 0, time, date, if (message.isNullOrEmpty()) "--" else message))
        // Example: after the 1001st line the list is cut to its last 1000 entries, so the first
        // entry is dropped.
        logs = if (list.size > MAX_LOGS) list.subList(list.size - MAX_LOGS, list.size).toList() else list
    }

    @Synchronized
    fun clear() {
        logs = ArrayList()
    }
}
