package com.draradex.configlib.exception;

/**
 * The user declined to turn location on.
 */
public class GPSRefusedException extends RuntimeException {
}
