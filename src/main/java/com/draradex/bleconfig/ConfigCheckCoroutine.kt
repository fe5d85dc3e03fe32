/*
 * Sends the token and a fixed SDK id to the check endpoint with a ten-second limit, then sets the
 * configurator's connected flag from the reply. TimeoutCheckRequest fills a shared reference on
 * the IO dispatcher, and this coroutine reads it afterwards. Whether the check passes, fails or
 * throws, the finally block reports the result to the callback on the main dispatcher.
 */
package com.draradex.bleconfig

import android.text.TextUtils
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class ConfigCheckCoroutine(private val token: String,
                           private val configurator: BleConfigurator,
                           private val callback: BLEConfigurationResultCallback?
) {
    suspend fun run() {
        try {
            val resultRef = Ref.ObjectRef<String?>()
            val json = JSONObject()
            json.put("sdkId", "SDK_Config_Ble")
            json.put("token", token)
            val job = withTimeoutOrNull(10000L) {
                TimeoutCheckRequest(resultRef, json).run()
            }
            // A null job means the ten-second limit ran out, and an empty reply is refused in the
            // same way.
            if (job != null && !TextUtils.isEmpty(resultRef.element)) {
                // Only "true" passes; any other answer refuses, also after an earlier pass.
                setConnected(configurator, resultRef.element!!.lowercase(Locale.ROOT) == "true")
            } else {
                setConnected(configurator, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            setConnected(configurator, false)
        } finally {
            withContext(Dispatchers.Main) {
                CallbackResultNotifier(callback, configurator).run()
            }
        }
    }
}
