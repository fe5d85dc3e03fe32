/*
 * Sends one blocking JSON POST and returns a single field of the JSON reply, so it must not run on
 * the main thread. serverUrl rewrites the target first. post then sets timeouts and headers,
 * writes the body, checks the status and parses the answer, disconnecting in every case.
 */
package com.draradex.bleconfig

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

/**
 * Posts JSON to the SDK server. The system property "bleconfig.server" (a base URL such as
 * "http://127.0.0.1:8080/") replaces scheme and host of the given URL; without it the URL is used
 * as given.
 */
object WifiNameProvider {
    private const val TIMEOUT_MS = 8000

    /**
     * Returns the "data" field of the JSON answer as text, or null when the request fails.
     */
    fun post(url: String, headers: Map<String, String>?, json: JSONObject): String? {
        // Building the URL and opening the connection happen outside the try, so a malformed URL
        // throws to the caller instead of returning null.
        val connection = URL(serverUrl(url)).openConnection() as HttpURLConnection
        return try {
            connection.requestMethod = "POST"
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8")
            headers?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            connection.outputStream.use { it.write(json.toString().toByteArray(StandardCharsets.UTF_8)) }
            if (connection.responseCode !in 200..299) return null
            val body = connection.inputStream.use { String(it.readBytes(), StandardCharsets.UTF_8) }
            // A reply without "data" gives null, and a body that is not JSON throws into the
            // catch, which also gives null.
            JSONObject(body).opt("data")?.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            connection.disconnect()
        }
    }

    private fun serverUrl(url: String): String {
        val server = System.getProperty("bleconfig.server")
        if (server.isNullOrEmpty()) return url
        // file keeps both path and query, so a path /api/send with query x=1 is appended as
        // "api/send?x=1".
        val path = URL(url).file.removePrefix("/")
        return server.removeSuffix("/") + "/" + path
    }
}
