package com.torvonix.module;

import com.facebook.react.ReactPackage;
import com.calsaria.daltelix.module.netconfig.igen.IgenConfigNetModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.torvonix.module.lifecycle.LifecycleModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's modules and view managers that no other package lists.
 */
public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new LifecycleModule(reactContext));
        modules.add(new IgenConfigNetModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> viewManagers = new ArrayList<>();
        return viewManagers;
    }
}
