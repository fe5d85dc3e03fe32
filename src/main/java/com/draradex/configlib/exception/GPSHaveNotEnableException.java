package com.draradex.configlib.exception;

/**
 * Location (GPS and network) is off, so Wi-Fi names cannot be read.
 */
public class GPSHaveNotEnableException extends RuntimeException {
}
