package com.draradex.localmode.deye_charge_full.task;

/**
 * Result of one {@link SocketTask}, on the main thread.
 */
public interface TaskCallback {

    /**
     * @param result the logger's reply frame as hex text
     */
    void success(String result);

    /**
     * No reply: no connection, an error or a timeout.
     */
    void fail();
}
