/*
 * Pairs each socket step (binding, sending and receiving) with one success callback and one error
 * callback.
 */
package com.draradex.bleconfig

/**
 * Events of UdpClient's socket.
 */
interface UdpListener {
    fun onBound()
    fun onBindError(e: Exception)
    fun onSent()
    fun onSendError(e: Exception)
    fun onReceived(data: ByteArray, address: String?)
    fun onReceiveError(e: Exception)
}
