package com.draradex.configlib.exception;

/**
 * The user declined to join the logger's hotspot; the configuration stops.
 */
public class LoggerConfigRetryException extends RuntimeException {
}
