/*
 * Writes the chosen method to the debug log at level 0; no counts are kept or sent anywhere.
 */
package com.draradex.apconfig

/**
 * Notes in the log which configuration method a run tried.
 */
class StatisticsReporter {
    fun report(method: String) {
        ApDebugLogger.instance.addMessage("config method: $method", 0)
    }

    companion object {
        val instance = StatisticsReporter()
    }
}
