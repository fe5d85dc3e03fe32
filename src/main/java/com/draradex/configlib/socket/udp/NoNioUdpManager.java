/*
 * Keeps one lazily opened broadcast DatagramSocket that sendData and find share. Both get it
 * through socket(), which opens a new one after release has closed the old one, and release closes
 * it under the same lock. Target host and ports are read from system properties on every send, so
 * a changed property takes effect on the next datagram.
 */
package com.draradex.configlib.socket.udp;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * The phone's UDP link to loggers on the router's network (config mode 1): SmartLink datagrams,
 * whose lengths carry the router settings, and the "find" question a logger answers once it has
 * joined. They go to the broadcast address, ports 49999 (data) and 48899 (find), unless the system
 * properties configlib.smartlink.host, .dataPort and .findPort say otherwise.
 */
public class NoNioUdpManager {
    private static final NoNioUdpManager INSTANCE = new NoNioUdpManager();

    private DatagramSocket socket;

    /** context may be null when the link is only released. */
    public static NoNioUdpManager getInstance(Context context) {
        return INSTANCE;
    }

    private synchronized DatagramSocket socket() throws IOException {
        // The isClosed test covers release(false), which keeps a closed socket; without it the
        // next send would throw on that socket.
        if (socket == null || socket.isClosed()) {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
        }
        return socket;
    }

    /**
     * Sends one datagram of the given length (its bytes are zero) to the data port.
     */
    public void sendData(int length) throws IOException {
        // A negative length throws before anything is sent; length 0 sends an empty datagram.
        socket().send(new DatagramPacket(new byte[length], length, host(), port("dataPort", 49999)));
    }

    /**
     * Sends message to the find port and returns the first answer, or null after timeoutMs.
     */
    public String find(String message, int timeoutMs) throws IOException {
        DatagramSocket link = socket();
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        link.send(new DatagramPacket(bytes, bytes.length, host(), port("findPort", 48899)));
        // The timeout is set after the send and stays on the shared socket for later receives.
        link.setSoTimeout(timeoutMs);
        // An answer longer than 512 bytes is cut to 512.
        DatagramPacket answer = new DatagramPacket(new byte[512], 512);
        try {
            link.receive(answer);
        } catch (SocketTimeoutException e) {
            return null;
        }
        // Only the received length is decoded, and trim drops surrounding whitespace such as a
        // trailing line break.
        return new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).trim();
    }

    /**
     * Closes the link; clear also forgets it.
     */
    public synchronized void release(boolean clear) {
        if (socket != null) {
            socket.close();
            if (clear) {
                socket = null;
            }
        }
    }

    private static InetAddress host() throws IOException {
        return InetAddress.getByName(System.getProperty("configlib.smartlink.host", "255.255.255.255"));
    }

    private static int port(String name, int defaultPort) {
        // A property that is not a decimal number makes parseInt throw NumberFormatException out
        // of the send.
        return Integer.parseInt(System.getProperty("configlib.smartlink." + name, String.valueOf(defaultPort)));
    }
}
