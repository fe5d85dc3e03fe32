package com.draradex.sensor.task;

import java.io.IOException;
import java.net.Socket;

/**
 * The socket to the logger, one at a time, and the logger's address: the system properties
 * "logger.host" and "logger.port" (the address of the logger on its own access point).
 */
public class TcpSocket {
    private static final TcpSocket INSTANCE = new TcpSocket();
    private static final int DEFAULT_PORT = 8899;
    private Socket socket;

    public static TcpSocket getInstance() {
        return INSTANCE;
    }

    /**
     * Closes the previous socket and makes a new, unconnected one.
     */
    public synchronized Socket getNewSocket() {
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
        return System.getProperty("logger.host", "");
    }

    public int getPort() {
        return Integer.getInteger("logger.port", DEFAULT_PORT);
    }
}
