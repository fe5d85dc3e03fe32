/*
 * Posts the JSON body to the check endpoint and leaves the reply string in the shared reference.
 */
package com.draradex.bleconfig

import kotlin.jvm.internal.Ref
import org.json.JSONObject

class CheckDeviceRequest(private val resultRef: Ref.ObjectRef<String?>, private val json: JSONObject) {
    fun run() {
        resultRef.element =
            WifiNameProvider.post("https://api.example/deviceConfig-s/sdk/check", null, json)
    }
}
