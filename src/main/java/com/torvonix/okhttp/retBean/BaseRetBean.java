/*
 * Holds code and message as strings; the answer beans extend it to add their own fields.
 */
package com.torvonix.okhttp.retBean;

/**
 * Fields every server answer carries; an error body is parsed into the same type.
 */
public class BaseRetBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
