/*
 * Forwards React Native host lifecycle changes to JavaScript. Once the constructor has registered
 * the module as a lifecycle listener, each host resume or pause sends an event named Solarman_Resp
 * through RNUtil. The event carries a lifecycle field naming the callback.
 */
package com.torvonix.module.lifecycle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.torvonix.util.RNUtil;

public class LifecycleModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private ReactApplicationContext mReactContext;

    public LifecycleModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Without this registration none of the host callbacks below would be invoked.
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        // JavaScript looks up the native module by this name.
        return "NativeLifecycleModule";
    }

    @Override
    public void onHostResume() {
        WritableMap params = Arguments.createMap();
        params.putString("lifecycle", "onHostResume");
        RNUtil.sendEvent(mReactContext, "Solarman_Resp", params);
    }

    @Override
    public void onHostPause() {
        WritableMap params = Arguments.createMap();
        params.putString("lifecycle", "onHostPause");
        RNUtil.sendEvent(mReactContext, "Solarman_Resp", params);
    }

    /**
     * No event is sent on destroy, so JavaScript only ever receives onHostResume and onHostPause.
     */
    @Override
    public void onHostDestroy() {

    }

}
