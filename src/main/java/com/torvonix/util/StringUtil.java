/*
 * Parses optional numeric strings to int with a fallback; the one-argument form falls back to 0.
 */
package com.torvonix.util;

public class StringUtil {

    /**
     * The trimmed string as an int, defValue when it is not one.
     */
    public static int getIntValue(String value, int defValue) {
        if (value == null) {
            return defValue;
        }
        try {
            // parseInt rejects decimals and values beyond the int range, so "1.5" gives defValue
            // while " 42 " gives 42.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * The trimmed string as an int, 0 when it is not one.
     */
    public static int getIntValue(String value) {
        return getIntValue(value, 0);
    }
}
