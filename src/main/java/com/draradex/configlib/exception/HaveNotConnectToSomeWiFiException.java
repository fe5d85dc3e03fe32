package com.draradex.configlib.exception;

/**
 * The phone is on no Wi-Fi network.
 */
public class HaveNotConnectToSomeWiFiException extends RuntimeException {
}
