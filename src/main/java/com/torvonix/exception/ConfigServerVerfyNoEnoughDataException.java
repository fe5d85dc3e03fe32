/*
 * Unchecked, with no message or cause, so callers can only tell it apart by its type.
 */
package com.torvonix.exception;

/**
 * The server has no data from the logger newer than the configuration yet.
 */
public class ConfigServerVerfyNoEnoughDataException extends RuntimeException {

    public ConfigServerVerfyNoEnoughDataException() {
        super();
    }
}
