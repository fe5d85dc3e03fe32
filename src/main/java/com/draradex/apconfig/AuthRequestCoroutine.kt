/*
 * Runs AuthRequestTask's blocking request on the IO dispatcher, so suspending callers never block
 * their own thread.
 */
package com.draradex.apconfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class AuthRequestCoroutine(private val json: JSONObject) {
    suspend fun run(): ApConfigResult? = withContext(Dispatchers.IO) { AuthRequestTask(json).run() }
}
