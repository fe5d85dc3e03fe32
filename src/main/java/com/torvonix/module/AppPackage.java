/*
 * Supplies React Native with four native modules and three view managers. React Native calls both
 * methods when it builds its instance, and each call returns new objects bound to the given
 * context.
 */
package com.torvonix.module;

import com.calsaria.daltelix.module.MapLocationReactModule;
import com.calsaria.daltelix.module.flow.FlowDiagramViewManager;
import com.calsaria.daltelix.module.netconfig.igen.IgenConfigNetModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.torvonix.module.lifecycle.LifecycleModule;
import com.torvonix.module.navigation.NavigationModule;
import com.torvonix.module.rnCharts.RNBarChartManager;
import com.torvonix.module.rnCharts.RNLineChartManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's modules and view managers that no other package lists.
 */
public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new NavigationModule(reactContext));
        modules.add(new LifecycleModule(reactContext));
        modules.add(new MapLocationReactModule(reactContext));
        modules.add(new IgenConfigNetModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> viewManagers = new ArrayList<>();
        // Each manager backs one native component type that JS code can render, so a component
        // missing here cannot be used from JS.
        viewManagers.add(new RNBarChartManager(reactContext));
        viewManagers.add(new RNLineChartManager(reactContext));
        viewManagers.add(new FlowDiagramViewManager(reactContext));
        return viewManagers;
    }
}
