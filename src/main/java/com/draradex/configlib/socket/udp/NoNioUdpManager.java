package com.draradex.configlib.socket.udp;

import android.content.Context;

import java.net.DatagramSocket;

/**
 * The configuring screen's UDP link to the logger (config mode 1), released when the screen
 * closes.
 */
public class NoNioUdpManager {
    private static final NoNioUdpManager INSTANCE = new NoNioUdpManager();

    private DatagramSocket socket;

    /** context may be null when the link is only released. */
    public static NoNioUdpManager getInstance(Context context) {
        return INSTANCE;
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
}
