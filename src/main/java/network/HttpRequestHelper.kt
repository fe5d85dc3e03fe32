/*
 * Sends one blocking HTTP request per call and reduces the answer to an ApConfigResult. request
 * passes the URL through resolve, sets both timeouts and the caller's headers, and writes a body
 * only for a POST. It then reads the success or error stream and hands the text to dataOf. Each
 * connection is opened and disconnected within one call, and nothing is kept between calls.
 */
package network

import com.draradex.apconfig.ApConfigResult
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The AP SDK's HTTP requests. URLs on the SDK's cloud origin go to the origin set in the system
 * property "apconfig.server" when it is set.
 */
object HttpRequestHelper {
    private const val SERVER = "https://config.example"
    private const val TIMEOUT_MS = 5000

    /**
     * POSTs json (as JSON) or params (as a form), or GETs; status is true for a 2xx answer, and
     * content is the answer's "data" field, or the whole body when it is no JSON object. Null when
     * the request fails.
     */
    fun request(
        url: String, headers: Map<String, String>?, params: Map<String, String>?, json: JSONObject?, isPost: Boolean
    ): ApConfigResult? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(resolve(url)).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // Caller headers are set first, so for a POST the Content-Type set below replaces any
            // the caller gave.
            headers?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (isPost) {
                val body: String
                // json takes precedence over params when both are given.
                if (json != null) {
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8")
                    body = json.toString()
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    // Null or empty params give an empty body. Keys and values are
                    // percent-encoded, so key "a b" with value "c&d" becomes a+b=c%26d.
                    body = params.orEmpty().entries.joinToString("&") {
                        URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
                    }
                }
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            // From 400 up the error stream is read; when it is null the text is empty.
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            val text = stream?.use { input ->
                val out = ByteArrayOutputStream()
                input.copyTo(out)
                out.toString("UTF-8")
            } ?: ""
            ApConfigResult(code in 200..299, code, dataOf(text))
        } catch (e: Exception) {
            // Any failure, a timeout included, yields null rather than a result with a status.
            null
        } finally {
            connection?.disconnect()
        }
    }

    private fun resolve(url: String): String {
        val server = System.getProperty("apconfig.server")
        // Suppose the property is a base ending in a slash and url is SERVER plus /api/x. The
        // slash is trimmed and the result is the base plus /api/x.
        return if (!server.isNullOrEmpty() && url.startsWith(SERVER)) server.trimEnd('/') + url.substring(SERVER.length) else url
    }

    private fun dataOf(text: String): String {
        return try {
            val json = JSONObject(text)
            // An object or array under data comes back as its JSON text. A JSON array body, or
            // text that is not JSON, is returned whole.
            if (json.has("data")) json.get("data").toString() else text
        } catch (e: Exception) {
            text
        }
    }
}
