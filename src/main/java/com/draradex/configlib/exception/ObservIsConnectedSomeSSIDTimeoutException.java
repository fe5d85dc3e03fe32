package com.draradex.configlib.exception;

/**
 * No Wi-Fi connection came up in time.
 */
public class ObservIsConnectedSomeSSIDTimeoutException extends RuntimeException {
}
