/*
 * Another message-only IOException subtype, which a catch block can tell apart from
 * RetryableApiException by its type.
 */
package com.torvonix.exception;

import java.io.IOException;

/**
 * token invalide
 */
public class TokenInvalideException extends IOException {

    public TokenInvalideException(String message) {
        super(message);
    }

}
