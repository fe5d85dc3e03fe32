/*
 * Holds one process-wide socket behind a synchronized release that closes it and, when asked,
 * drops the reference.
 */
package com.draradex.configlib.socket.tcp;

import java.io.IOException;
import java.net.Socket;

/**
 * The configuring screen's TCP link to the logger (config mode 2), released when the screen
 * closes.
 */
public class TcpManager {
    private static final TcpManager INSTANCE = new TcpManager();

    private Socket socket;

    public static TcpManager getInstance() {
        return INSTANCE;
    }

    /**
     * Closes the link; clear also forgets it.
     */
    public synchronized void release(boolean clear) {
        if (socket != null) {
            // A failed close is ignored, so release always returns; without clear the closed
            // Socket stays referenced.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (clear) {
                socket = null;
            }
        }
    }
}
