/*
 * Replaces the three native import calls of ReadableNativeMap with reads of one Java map, which
 * ShadowWritableNativeMap fills through its put methods.
 */
package com.torvonix.host;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part: the native side of React Native's maps, kept in Java. The map's own Java code
 * reads its keys, values and types from here.
 */
@Implements(ReadableNativeMap.class)
public class ShadowReadableNativeMap {
    /**
     * Insertion-ordered, so the key, value and type arrays built from it line up index by index:
     * after putString("a", "x") and putInt("b", 2) they are [a, b], [x, 2.0] and [String, Number].
     */
    final Map<String, Object> values = new LinkedHashMap<>();

    @Implementation
    protected String[] importKeys() {
        return values.keySet().toArray(new String[0]);
    }

    @Implementation
    protected Object[] importValues() {
        return values.values().toArray();
    }

    @Implementation
    protected Object[] importTypes() {
        Object[] types = new Object[values.size()];
        int i = 0;
        for (Object value : values.values()) {
            // ReadableMap is tested before ReadableArray; null and any other class, such as a
            // List, are reported as Null.
            types[i++] = value == null ? ReadableType.Null : value instanceof Boolean ? ReadableType.Boolean
                    : value instanceof Number ? ReadableType.Number : value instanceof String ? ReadableType.String
                    : value instanceof ReadableMap ? ReadableType.Map : value instanceof ReadableArray ? ReadableType.Array
                    : ReadableType.Null;
        }
        return types;
    }
}
