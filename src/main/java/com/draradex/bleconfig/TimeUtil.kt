/*
 * Returns the wall-clock time in milliseconds since the Unix epoch.
 */
package com.draradex.bleconfig

object TimeUtil {
    fun now(): Long = System.currentTimeMillis()
}
