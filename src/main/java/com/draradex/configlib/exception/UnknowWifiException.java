package com.draradex.configlib.exception;

/**
 * The current Wi-Fi network could not be read.
 */
public class UnknowWifiException extends RuntimeException {
}
