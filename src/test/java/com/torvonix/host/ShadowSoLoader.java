/*
 * Makes SoLoader.init do nothing, so code that initialises SoLoader can run on a plain JVM without
 * indexing any native libraries.
 */
package com.torvonix.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: a JVM has no native library folder for SoLoader to index.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }
}
