/*
 * Native module that JS calls with a view's React tag. reset queues a UI block, finds the
 * electrical layout view for that tag on the UI thread, resets its zoom view and then resolves the
 * promise.
 */
package com.torvonix.module.systemLayout

import com.draradex.solar.powerstationsystemlayout.view.ElectricalLayoutGroupView
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.uimanager.UIManagerModule

/**
 * React Native bridge module for an ElectricalLayoutGroupView, looked up by its React tag inside a
 * UI block, as PhysicalLayoutModule does for the physical layout.
 */
class ElectricalLayoutModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(
    reactContext
) {

    companion object {
        /**
         * Name JS uses to reach this module through NativeModules.
         */
        const val NAME = "ElectricalLayoutModule"
    }

    override fun getName(): String {
        return NAME
    }

    val reactContext: ReactApplicationContext = reactContext

    /**
     * Fits the layout into the view again.
     */
    @ReactMethod
    fun reset(tag: Int, promise: Promise) {
        // addUIBlock runs after pending UI operations, so a view created in the same batch exists
        // by then. Without a UIManagerModule the promise resolves at once and nothing is reset.
        reactContext.getNativeModule(UIManagerModule::class.java)?.addUIBlock { nativeViewHierarchyManager ->
            val groupView = nativeViewHierarchyManager.resolveView(tag) as ElectricalLayoutGroupView
            groupView.zoomLayoutView.reset()
            // Resolves with null on both paths, so JS learns only that the call finished.
            promise.resolve(null)
        } ?: promise.resolve(null)
    }
}
