/*
 * Registers WifiLogModule with React Native. Each call to createNativeModules builds one new
 * module for the given context, and the package contributes no view managers.
 */
package com.torvonix.module.wifilog;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WifiLogPackage implements ReactPackage
{
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext)
    {
        // A fixed-size list holding the single module.
        return Arrays.<NativeModule>asList(new WifiLogModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext)
    {
        return Collections.emptyList();
    }
}
