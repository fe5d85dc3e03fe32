/*
 * Sends named events with a map payload to JavaScript listeners through DeviceEventManagerModule's
 * emitter.
 */
package com.torvonix.util;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RNUtil {

    /**
     * Emits a device event to JavaScript while a React instance is running.
     */
    public static void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        // Without an active instance the event is dropped, not queued.
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }
}
