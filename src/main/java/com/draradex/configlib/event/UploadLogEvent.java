/*
 * Immutable message carrying the calling system's code, a time and a success flag. All three are
 * fixed at construction, and the class does nothing else.
 */
package com.draradex.configlib.event;

/**
 * Posted on EventBus when a configuration ends or is left, so that its log can be sent on.
 */
public class UploadLogEvent {
    private final String systemCode;
    private final long time;
    private final boolean success;

    public UploadLogEvent(String systemCode, long time, boolean success) {
        this.systemCode = systemCode;
        this.time = time;
        this.success = success;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public long getTime() {
        return time;
    }

    public boolean isSuccess() {
        return success;
    }
}
