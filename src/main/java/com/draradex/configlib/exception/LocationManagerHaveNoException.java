package com.draradex.configlib.exception;

/**
 * The phone has no location service.
 */
public class LocationManagerHaveNoException extends RuntimeException {
}
