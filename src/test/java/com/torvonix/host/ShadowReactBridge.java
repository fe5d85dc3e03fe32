/*
 * Makes ReactBridge's static initialisation do nothing, so loading the bridge classes needs no
 * native library in the JVM.
 */
package com.torvonix.host;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: the bridge's native library, which a desktop JVM cannot load.
 */
@Implements(ReactBridge.class)
public class ShadowReactBridge {

    @Implementation
    protected static void staticInit() {
    }
}
