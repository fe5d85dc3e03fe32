/*
 * Small text helpers for user input and nullable strings: lenient integer parsing with a fallback
 * value, and null turned into an empty string.
 */
package com.draradex.localmode.deye_5412_full.util;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return the whole number the text holds, or the default when it holds none
     */
    public static int getIntValue(String value, int defaultValue) {
        try {
            // Null input throws at trim, and the catch turns that into the default too: " 12 "
            // gives 12, while "1.5" gives the default.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * @return the text, or "" for null
     */
    public static String formatStr(String value) {
        return value == null ? "" : value;
    }
}
