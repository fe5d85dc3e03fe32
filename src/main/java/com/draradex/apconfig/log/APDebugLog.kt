/*
 * Holds one log entry: a numeric type, a time, date text and message.
 */
package com.draradex.apconfig.log

class APDebugLog(val type: Int, val time: Long, val date: String, val message: String)
