/*
 * Runs the check request on the IO dispatcher and suspends the caller until it returns and fills
 * the shared reference.
 */
package com.draradex.bleconfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class TimeoutCheckRequest(private val resultRef: Ref.ObjectRef<String?>, private val json: JSONObject) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            CheckDeviceRequest(resultRef, json).run()
        }
    }
}
