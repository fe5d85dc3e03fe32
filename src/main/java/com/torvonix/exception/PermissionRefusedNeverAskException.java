/*
 * Unchecked message-only exception, separate from PermissionRefuseException, so a catch block can
 * handle each case on its own.
 */
package com.torvonix.exception;

/**
 * 授权被拒异常(不再询问)
 */
public class PermissionRefusedNeverAskException extends RuntimeException {

    public PermissionRefusedNeverAskException(String message) {
        super(message);
    }

}
