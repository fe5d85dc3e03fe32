/*
 * Broadcasts text commands over UDP and reads single replies on one shared multicast socket,
 * reporting outcomes through a UdpListener. Callers use the lazily created companion instance and
 * call configure first, which stores the context, ports, timeout and listener and opens the
 * socket. send then broadcasts and, by default, blocks in receive for one datagram until the
 * socket timeout. The socket, listener and settings are shared mutable state, and each send or
 * receive given a non-null listener replaces the stored one. close drops the socket so the next
 * send reopens it.
 */
package com.draradex.bleconfig

import android.content.Context
import android.text.TextUtils
import java.io.IOException
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.SocketException

class UdpClient private constructor(){
    var socket: MulticastSocket? = null
        private set
    private var context: Context? = null
    private var sendPort: Int? = null
    private var receivePort: Int? = null
    private var timeout = 2000
    private var listener: UdpListener? = null

    fun configure(
        context: Context?,
        sendPort: Int,
        receivePort: Int,
        timeout: Int,
        listener: UdpListener
    ) {
        this.context = context
        this.sendPort = sendPort
        this.receivePort = receivePort
        // A non-positive timeout falls back to 2000 ms, because an soTimeout of 0 would make
        // receive block indefinitely.
        this.timeout = if (timeout > 0) timeout else 2000
        this.listener = listener
        // The socket listens on receivePort while send targets sendPort. If a socket is already
        // open, it is kept with its old port and timeout.
        openSocket(context, receivePort, this.timeout)
    }

    /**
     * Returns the existing open socket and ignores the arguments; otherwise it binds a new
     * MulticastSocket to port with the read timeout. With a null context no interface is set, no
     * group is joined and onBound is not called.
     */
    fun openSocket(context: Context?, port: Int, timeout: Int): MulticastSocket {
        if (socket == null || socket!!.isClosed) {
            socket = MulticastSocket(port).apply {
                soTimeout = timeout
            }
            context?.let {
                val networkInterface = NetworkUtils.getNetworkInterface(NetworkUtils.getLocalIpAddress(it))
                networkInterface?.let {
                    try {
                        // A failure here is reported through onBindError, but setup continues and
                        // still tries to join the group.
                        socket?.networkInterface = it
                    } catch (e: SocketException) {
                        e.printStackTrace()
                        listener?.onBindError(e)
                    }
                }
                try {
                    // Without an interface, the one-argument joinGroup uses the socket's default
                    // interface.
                    if (networkInterface == null) socket?.joinGroup(
                        InetAddress.getByName("239.0.0.0")
                    ) else socket?.joinGroup(
                        InetSocketAddress(InetAddress.getByName("239.0.0.0"), port),
                        networkInterface!!
                    )
                    socket?.loopbackMode = false
                    listener?.onBound()
                } catch (e: IOException) {
                    e.printStackTrace()
                    listener?.onBindError(e)
                }
            }
        }
        return socket!!
    }

    fun receive(listener: UdpListener?) {
        if (listener != null) {
            this.listener = listener
        }
        // The buffer is 1024 bytes, so DatagramPacket truncates longer datagrams. Only the
        // received length is copied, so the callback gets exactly the payload.
        val receiveBytes = ByteArray(1024)
        val datagramPacket = DatagramPacket(receiveBytes, receiveBytes.size)
        try {
            // receive blocks for up to soTimeout milliseconds. A timeout throws
            // SocketTimeoutException, which is caught and passed to onReceiveError.
            socket?.receive(datagramPacket)
            val length = datagramPacket.length
            val respBytes = ByteArray(length)
            System.arraycopy(receiveBytes, 0, respBytes, 0, length)
            this.listener?.onReceived(respBytes, datagramPacket.address.hostAddress)
        } catch (e: Exception) {
            e.printStackTrace()
            this.listener?.onReceiveError(e)
        }
    }

    fun send(command: String?, isWaitReceive: Boolean = true, listener: UdpListener?) {
        // A null or empty command returns at once without any callback.
        if (TextUtils.isEmpty(command)) return
        if (listener != null) {
            this.listener = listener
        }
        val socket = socket
        if (socket == null || socket.isClosed) {
            // Reopening needs configure to have run, because context and receivePort are
            // force-unwrapped here. A NullPointerException from them is thrown outside the try and
            // never reaches the listener.
            this.openSocket(context!!, receivePort!!, this.timeout)
        }
        // Kotlin's toByteArray encodes as UTF-8 by default.
        val bytes = command?.toByteArray()
        try {
            this.socket?.send(
                DatagramPacket(
                    bytes,
                    bytes?.size ?: 0,
                    InetAddress.getByName(NetworkUtils.getBroadcastAddress(context)),
                    sendPort!!
                )
            )
            this.listener?.onSent()
            // The wait runs on the calling thread right after onSent, so send blocks until a reply
            // arrives or the timeout expires.
            if(isWaitReceive) {
                receive(listener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            this.listener?.onSendError(e)
        }
    }

    fun close(isNull: Boolean = false) {
        socket?.disconnect()
        socket?.close()
        // Clearing the reference makes the next openSocket or send build a fresh socket.
        socket = null
    }
    /**
     * True only for an existing, open socket that is not connected to a single remote address.
     * This class never calls connect, so any open socket counts.
     */
    fun isIdle() = socket != null && !socket!!.isClosed && !socket!!.isConnected

    companion object {
        /**
         * SYNCHRONIZED lazy creates exactly one instance on first access, even if several threads
         * reach it at once.
         */
        val instance: UdpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UdpClient() }
    }
}
