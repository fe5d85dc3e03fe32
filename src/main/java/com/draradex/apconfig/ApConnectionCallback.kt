/*
 * Listener for a connection's start, string data and completion, and for failure, error or timeout
 * exceptions.
 */
package com.draradex.apconfig

interface ApConnectionCallback {
    fun onStart()
    fun onFailure(e: java.lang.Exception)
    fun onData(data: String)
    fun onComplete()
    fun onError(e: java.lang.Exception)
    fun onTimeout(e: java.lang.Exception)
}
