package com.draradex.bleconfig.log

/**
 * One line of the log of a configuration run: type 0 is a step, time in ms, date as text.
 */
data class BLEDebugLog(val type: Int, val time: Long, val date: String, val message: String)
