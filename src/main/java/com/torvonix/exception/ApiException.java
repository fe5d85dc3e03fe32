/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package com.torvonix.exception;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

}
