/*
 * Reads the system clock in milliseconds or in whole seconds.
 */
package com.draradex.configlib.utils;

/**
 * The current time.
 */
public class DateTimeUtil {

    /** Milliseconds since the epoch. */
    public static long getCurrentDateLong() {
        return System.currentTimeMillis();
    }

    /** Seconds since the epoch. */
    public static long getCurrentDateLongNoMills() {
        // The division truncates: 1999 ms gives 1.
        return System.currentTimeMillis() / 1000L;
    }
}
