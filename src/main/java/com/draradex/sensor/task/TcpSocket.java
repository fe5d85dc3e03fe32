/*
 * Holds one shared socket and reads the logger address from a system property on every call, so a
 * changed property applies to the next request.
 */
package com.draradex.sensor.task;

import java.io.IOException;
import java.net.Socket;

/**
 * The socket to the logger, one at a time, and the logger's address: the system property
 * "localmode.logger.address" ("host:port", the address of the logger on its own access point),
 * which the local-mode screens read too.
 */
public class TcpSocket {
    private static final TcpSocket INSTANCE = new TcpSocket();
    private static final String LOGGER_PROPERTY = "localmode.logger.address";
    private Socket socket;

    public static TcpSocket getInstance() {
        return INSTANCE;
    }

    /**
     * Closes the previous socket and makes a new, unconnected one.
     */
    public synchronized Socket getNewSocket() {
        // Closing the previous socket keeps at most one open at a time.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = new Socket();
        return socket;
    }

    public String getHost() {
        String address = System.getProperty(LOGGER_PROPERTY, ":0");
        return address.substring(0, address.lastIndexOf(':'));
    }

    public int getPort() {
        String address = System.getProperty(LOGGER_PROPERTY, ":0");
        return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
    }
}
