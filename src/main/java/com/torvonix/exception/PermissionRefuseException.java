/*
 * Unchecked exception holding only a message; methods that throw it need not declare it.
 */
package com.torvonix.exception;

/**
 * 授权被拒异常
 */
public class PermissionRefuseException extends RuntimeException {

    public PermissionRefuseException(String message) {
        super(message);
    }

}
