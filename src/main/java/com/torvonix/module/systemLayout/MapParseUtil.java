/*
 * Static helpers that read one typed value from a React Native ReadableMap and fall back to the
 * caller's default. The default is returned when the map is null, the key is absent, or the read
 * throws (for example on a type mismatch, whose stack trace is printed).
 */
package com.torvonix.module.systemLayout;

import com.facebook.react.bridge.ReadableMap;

public class MapParseUtil {
    /**
     * Returns the stored number as an Integer; a null map or a missing key yields defaultValue
     * without touching the map.
     */
    public static Integer getIntValue(ReadableMap map, String key, Integer defaultValue) {
        if (map != null && map.hasKey(key)) {
            try {
                return map.getInt(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static String getStringValue(ReadableMap map, String key, String defaultValue) {
        if (map != null && map.hasKey(key)) {
            try {
                return map.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static Double getDoubleValue(ReadableMap map, String key, Double defaultValue) {
        if (map != null && map.hasKey(key)) {
            try {
                return map.getDouble(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Bridge numbers arrive as doubles, so the value is read with getDouble and truncated toward
     * zero; for example, 12.9 becomes 12 and -3.7 becomes -3.
     */
    public static Long getLongValue(ReadableMap map, String key, Long defaultValue) {
        if (map != null && map.hasKey(key)) {
            try {
                return Double.valueOf(map.getDouble(key)).longValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Uses a primitive boolean, so the fallback is never null, unlike the boxed getters above.
     */
    public static boolean getBooleanValue(ReadableMap map, String key, boolean defaultValue) {
        if (map != null && map.hasKey(key)) {
            try {
                return map.getBoolean(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }
}
