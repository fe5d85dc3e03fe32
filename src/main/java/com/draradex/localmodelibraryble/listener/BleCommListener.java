/*
 * Implemented by callers of BleHelper.write. BleHelper posts each call through a main-looper
 * Handler and passes -1 as the failed status.
 */
package com.draradex.localmodelibraryble.listener;

/**
 * Result of one command written to the connected device. Every write reports its write result
 * and then exactly one notification or one timeout; all calls arrive on the main thread.
 */
public interface BleCommListener {

    void onWriteSuccess(byte[] value);

    void onWriteFailed(int status);

    void onNotifySuccess(byte[] value);

    void onNotifyTimeout();
}
