/*
 * Gives WritableNativeMap a Java store: each put writes into the values map inherited from
 * ShadowReadableNativeMap, so the same object's import methods hand the entries back.
 */
package com.torvonix.host;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: what React Native's native maps store, kept in Java
 * (Arguments.makeNativeMap and the like build these).
 */
@Implements(WritableNativeMap.class)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {

    @Implementation
    protected static HybridData initHybrid() {
        // No native peer exists on a JVM, so the map gets no HybridData and all of its state lives
        // in values.
        return null;
    }

    @Implementation
    protected void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Implementation
    protected void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Implementation
    protected void putInt(String key, int value) {
        // Stored as a Double, the same boxed type putDouble gives, so every number in values has
        // one type: putInt(key, 3) keeps 3.0.
        values.put(key, (double) value);
    }

    @Implementation
    protected void putNull(String key) {
        values.put(key, null);
    }

    @Implementation
    protected void putString(String key, String value) {
        values.put(key, value);
    }

    @Implementation
    protected void putNativeMap(String key, ReadableNativeMap value) {
        values.put(key, value);
    }

    @Implementation
    protected void putNativeArray(String key, ReadableNativeArray value) {
        values.put(key, value);
    }
}
