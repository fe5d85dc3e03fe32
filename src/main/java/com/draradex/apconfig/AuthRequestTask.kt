/*
 * Sends the given JSON body to the fixed SDK check endpoint through HttpRequestHelper.request.
 */
package com.draradex.apconfig

import network.HttpRequestHelper
import org.json.JSONObject

internal class AuthRequestTask(private val json: JSONObject) {
    fun run() = HttpRequestHelper.request(
            "https://config.example/deviceConfig-s/sdk/check", null, null, json, true
    )
}
