/*
 * Message-only IOException subtype, so it can be thrown from any method that declares IOException.
 */
package com.torvonix.exception;

import java.io.IOException;

public class RetryableApiException extends IOException {

	public RetryableApiException(String message) {
		super(message);
	}

}
