/*
 * Makes Arguments.createMap and createArray return a JavaOnlyMap and a JavaOnlyArray. Modules that
 * build results or event payloads then work in the JVM, and ReactHost.toJson can read those values
 * back.
 */
package com.torvonix.host;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: React Native's native maps need its JNI library, which a desktop JVM lacks,
 * so the bridge's maps and arrays are the Java-only ones.
 */
@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    protected static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
