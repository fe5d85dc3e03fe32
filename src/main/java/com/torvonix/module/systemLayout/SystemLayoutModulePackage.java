/*
 * Registers the system-layout native modules and view managers with React Native:
 * createNativeModules returns the physical and electrical layout modules, and createViewManagers
 * returns the matching view managers. Each one is built with the same application context passed
 * in by React Native.
 */
package com.torvonix.module.systemLayout;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * 系统布局包管理类
 */
public class SystemLayoutModulePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(
                new PhysicalLayoutModule(reactContext),
                new ElectricalLayoutModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // RNPhysicalLayoutManager is only reachable from JS when this package is added to the host
        // app's package list.
        return Arrays.asList(
                new RNPhysicalLayoutManager(reactContext),
                new RNElectricalLayoutManager(reactContext)
        );
    }
}
