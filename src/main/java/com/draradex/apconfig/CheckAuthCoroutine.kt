/*
 * Checks a token with the remote auth service and stores the outcome in the manager's isAuthDone
 * flag. The flag becomes true only for a successful result whose content reads "true" in any
 * letter case. Afterwards it always reports through AuthResultNotifier on the main dispatcher.
 */
package com.draradex.apconfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

internal class CheckAuthCoroutine(
        private val token: String,
        private val manager: APConfigManager,
        private val callback: APConfigurationResultCallback?
) {
    suspend fun run() {
        try {
            val json = JSONObject()
            json.put("sdkId", "SDK_Config_AP")
            json.put("token", token)
            // A request slower than ten seconds yields null here and falls into the false branch.
            val result = withTimeoutOrNull(10000L) {
                AuthRequestCoroutine(json).run()
            }
            if (result != null && result.status) {
                // For example, "TRUE" gives true, while "yes" or null content gives false.
                manager.isAuthDone = result.content?.lowercase() == "true"
            } else {
                manager.isAuthDone = false
            }
        } catch (e: Exception) {
            ApDebugLogger.instance.logReceiveResult("check auth", e)
            e.printStackTrace()
            manager.isAuthDone = false
        } finally {
            // Runs after success, failure or exception, so a non-null callback always receives
            // 1001 or -1000.
            withContext(Dispatchers.Main) {
                AuthResultNotifier(callback, manager).run()
            }
        }
    }
}
