/*
 * Adds lastDate to the common fields. It stays a string, so callers convert it themselves before
 * comparing times.
 */
package com.torvonix.okhttp.retBean;

/**
 * The logger's message from the server.
 */
public class CollectorVersionInfoRetBean extends BaseRetBean {
    /**
     * Epoch seconds of the last data frame the server got from the logger.
     */
    private String lastDate;

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }
}
