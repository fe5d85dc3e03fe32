/*
 * Gives React Native JavaScript a one-shot device location lookup under the module name
 * EleRNLocation. startLocation asks the fused location provider for a single high-accuracy fix. On
 * success, the fix goes to one background thread that reverse-geocodes it into a map, and the
 * result is posted back to the main thread and emitted as onLocationChangedEvent. Without a
 * granted location permission the call returns without emitting anything, so JavaScript gets no
 * event rather than an error. All calls share the geocoding thread, so results are emitted in the
 * order the fixes arrive.
 */
package com.calsaria.daltelix.module;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

public class MapLocationReactModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private final ReactApplicationContext mReactContext;

    private static final String MODULE_NAME = "EleRNLocation";


    private boolean needDetail = false;
    private boolean isAutoConvertSystem = true;



    public MapLocationReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    /**
     * Emits to JavaScript through RCTDeviceEventEmitter, where listeners subscribe by eventName. A
     * null params map is allowed.
     */
    private void sendEvent(String eventName, @Nullable WritableMap params) {
        if (this.mReactContext != null) {
            this.mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * No constants are exported, so JavaScript sees an empty object.
     */
    @Override
    public Map<String, Object> getConstants() {

        Map<String, Object> constants = new HashMap<>();

        return constants;
    }

    private FusedLocationProviderClient mLocationClient;
    private Task<Location> task;
    /**
     * One thread serves the module's whole lifetime, so geocoding jobs queue behind each other
     * instead of running in parallel.
     */
    private final ExecutorService geocoderExecutor = Executors.newSingleThreadExecutor();

    @ReactMethod
    public void startLocation(@Nullable ReadableMap configMap) {

        // A new client is fetched on every call and replaces the previous reference.
        mLocationClient = LocationServices.getFusedLocationProviderClient(mReactContext);
        // Proceeds if either fine or coarse location permission is granted. Only when both are
        // denied does it return, with no event and no callback.
        if (ActivityCompat.checkSelfPermission(this.mReactContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.mReactContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The token never reports cancellation, so the request runs until it succeeds or fails.
        // Only success is handled, so a failed request emits nothing.
        task = mLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, new CancellationToken() {
            @Override
            public boolean isCancellationRequested() {
                return false;
            }

            @Override
            public CancellationToken onCanceledRequested(OnTokenCanceledListener onTokenCanceledListener) {
                return null;
            }
        })
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Geocoder lookup blocks on I/O, so it runs on a background thread and
                        // only the emit is posted back to the main thread. Every fix uses the
                        // module's one geocoder thread.
                        geocoderExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                WritableMap eventArgs = mapLocationToObject(location);
                                // The map is fully built on the worker thread before the post, so
                                // the main thread only performs the emit.
                                new Handler(Looper.getMainLooper()).post(() -> sendEvent("onLocationChangedEvent", eventArgs));
                            }
                        });
                    }
                });
    }

    private WritableMap mapLocationToObject(Location location){
        WritableMap eventArgs = Arguments.createMap();


        // Locale.getDefault() is read on each call, so on API 24 and later the address text
        // follows the locale last applied by LanguageHelper.setApplicationLanguage.
        Geocoder geocoder = new Geocoder(mReactContext, Locale.getDefault());
        // An empty map is emitted only when location is null; the address is added when the
        // lookup finds one.
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            eventArgs.putDouble("latitude", latitude);
            eventArgs.putDouble("longitude", longitude);
            // These are fixed values: local is always 2 and isInChina is always false, whatever
            // the coordinates.
            eventArgs.putInt("local", 2);
            eventArgs.putBoolean("isInChina", false);
            try {
                // Asks for at most one result. getFromLocation blocks, which is why this runs on
                // geocoderExecutor.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    String fullAddress = address.getAddressLine(0); // 获取完整的地址

                    eventArgs.putString("address", fullAddress);


                    Log.e("====onLocation", "latitude:" + latitude + "  longitude:" + longitude + " address:" + fullAddress);
                }
            } catch (IOException e) {
                // On an I/O failure the coordinates are still emitted, just without the address
                // key.
                e.printStackTrace();
            }
        }


        return eventArgs;
    }

    @ReactMethod
    public void stopLocation() {

    }

    @ReactMethod
    public void destroyLocation() {

    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }



}
