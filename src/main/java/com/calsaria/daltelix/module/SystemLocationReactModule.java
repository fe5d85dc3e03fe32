/*
 * Gets one device location fix through Android's LocationManager and reports it to JS as a map on
 * the "onLocationChangedEvent" event. startLocation checks the package name, permissions and
 * providers, caches the last-known network and GPS fixes, registers a listener on one provider,
 * and posts a timeout on a Handler. A fix, a disabled provider or the timeout ends the request;
 * the last two fall back to the cached network fix, then the GPS fix, before sending an error
 * code. Every result map is built by systemLocationToObject, which adds AMap-converted coordinates
 * and an in-China flag. The handler, manager and listener fields are shared by startLocation, the
 * timeout runnable and the lifecycle callbacks.
 */
package com.calsaria.daltelix.module;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.DPoint;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * 系统定位 ReactNative 模块
 */
public class SystemLocationReactModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Name under which JS finds this module, returned by getName.
     */
    private static final String MODULE_NAME = "IgenSystemRNLocation";

    private final ReactApplicationContext mReactContext;
    /**
     * Only overwritten when a call passes the key, so a value set by one startLocation call
     * carries over to later calls that omit it.
     */
    private boolean isAutoConvertSystem = true; //是否在国内自动转高德坐标


    //  LBS定位占用
    private Location netLocation = null;
    /**
     * Last-known fixes cached by startLocation and used as fallbacks by
     * handleLocationResultWhenError, network first; either may stay null.
     */
    private Location gpsLocation = null;
    /**
     * Built on the calling thread's looper when a listener is registered or the host resumes;
     * onHostDestroy nulls it.
     */
    private Handler mHandler;
    /**
     * Kept so the timeout, the next startLocation and onHostDestroy can unregister the listener;
     * startLocation clears both first.
     */
    private LocationManager locationManager = null;
    private LocationListener locationListener = null;

    /**
     * Error codes reach JS as "errorCode".
     */
    public static final int SUCCEED = 0;  //定位成功
    /**
     * systemLocationToObject writes errorCode only for non-zero codes, so a success map never
     * carries this value.
     */
    public static final int FAILURE = -1;  //定位失败
    public static final int PERMISSION_NONE = -2;  //无权限
    public static final int SERVICE_NONE = -3;  //无服务
    public static final int LOCATION_DISABLED = -4;  //定位方式全部失效
    public static final int PROVIDER_NONE = -5;  //定位服务无法启动
    public static final int RESULT_NULL = -6;  //定位结果为空
    public static final int TIME_OUT = -7; //超时



    public SystemLocationReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        isAutoConvertSystem = true;
        // Registering is what makes onHostDestroy cancel a pending timeout.
        reactContext.addLifecycleEventListener(this);

    }


    /**
     * 开始定位
     *
     * @param map packageName         检查定位权限的包名
     *            timeOut             超时时间(毫秒)
     *            minTime             最小更新间隔(毫秒)
     *            minDistanceM        最小更新距离(米)
     *            isAutoConvertSystem 是否在国内自动转高德坐标
     */
    @ReactMethod
    public void startLocation(@Nullable ReadableMap map) {
        // A request still pending is dropped first, so its listener and timeout cannot answer for
        // this one.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(locationTimeoutRunnable);
        }
        locationManager = null;
        locationListener = null;
        netLocation = null;
        gpsLocation = null;
        //可自定义定位参数
        String packageName = "";
        // Defaults when the map omits a key: 3 s timeout, updates at most every 2 s or 10 m.
        int timeOut = 3000;
        int minTime = 2000;
        double minDistanceM = 10;

        if (map != null) {
            if (map.hasKey("packageName")) {
                packageName = map.getString("packageName");
            }
            if (map.hasKey("timeOut")) {
                timeOut = map.getInt("timeOut");
            }
            if (map.hasKey("minTime")) {
                minTime = map.getInt("minTime");
            }
            if (map.hasKey("minDistanceM")) {
                minDistanceM = map.getDouble("minDistanceM");
            }
            if (map.hasKey("isAutoConvertSystem")) {
                isAutoConvertSystem = map.getBoolean("isAutoConvertSystem");
            }
        }
        // A missing or empty package name ends the call before any location service is touched;
        // the cleared caches mean no fallback is possible.
        if (TextUtils.isEmpty(packageName)) {
            sendEvent(systemLocationToObject(FAILURE));
            return;
        }
        //位置管理器
        LocationManager mLocationManager = (LocationManager) mReactContext.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null) {
            //检查该包名的定位权限
            int permission = mReactContext.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", packageName);
            // The location calls below run as this app, so it must hold the permission as well.
            if (permission == PackageManager.PERMISSION_GRANTED) {
                permission = mReactContext.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", mReactContext.getPackageName());
            }
            // Reached with a denial from either the requested package or this app, since the
            // second check only runs when the first passed.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                //如果没有返回此错误码
                sendEvent(systemLocationToObject(PERMISSION_NONE));
                return;
            }
            //是否支持GPS定位
            boolean isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            //是否支持网络定位
            boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // With both providers off there is nothing to register, so this reports directly
            // without the cached-fix fallback.
            if (!isGpsEnabled && !isNetworkEnabled) {
                //不支持定位
                sendEvent(systemLocationToObject(LOCATION_DISABLED));
                return;
            }

            Log.i("系统定位", "GPS定位：" + isGpsEnabled);
            Log.i("系统定位", "网络定位：" + isNetworkEnabled);

            //网络定位
            netLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Cached before registering so a later timeout or provider failure still has a
            // position to report.
            if (netLocation != null) {
                Log.i("系统定位", "网络定位Latitude：" + netLocation.getLatitude());
                Log.i("系统定位", "网络定位Longitude：" + netLocation.getLongitude());
            }

            //gps定位
            gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gpsLocation != null) {
                Log.i("系统定位", "GPS定位Latitude：" + gpsLocation.getLatitude());
                Log.i("系统定位", "GPS定位Longitude：" + gpsLocation.getLongitude());
            }

            //有权限,获取定位
            Criteria criteria = new Criteria();
            //设置水平方向的精度要求
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            //自动选择定位方式
            String provider = mLocationManager.getBestProvider(criteria, true);
            //网络定位优先
            if (isNetworkEnabled) {
                // Network overrides the Criteria choice whenever it is enabled, so getBestProvider
                // only decides when network is off.
                provider = LocationManager.NETWORK_PROVIDER;
            }
            Log.i("系统定位", "定位方式" + provider);
            // No usable provider goes through the fallback path, so a cached fix is still reported
            // as a success.
            if (!TextUtils.isEmpty(provider)) {
                try {
                    //保存以便超时后取消定位监听
                    locationManager = mLocationManager;
                    // The listener is stored in the field inline so the timeout runnable and
                    // onHostDestroy can remove this same instance.
                    mLocationManager.requestLocationUpdates(provider, minTime, (float) minDistanceM, locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // Cancelling the timeout first means a fix produces exactly one event,
                            // not a fix followed by TIME_OUT.
                            if (mHandler != null) {
                                mHandler.removeCallbacks(locationTimeoutRunnable);
                            }

                            // A null fix is reported as RESULT_NULL directly, without the
                            // cached-fix fallback.
                            if (location != null) {
                                Log.i("系统定位", "最佳定位Latitude：" + location.getLatitude());
                                Log.i("系统定位", "最佳定位Longitude：" + location.getLongitude());
                                sendEvent(systemLocationToObject(location.getLatitude(), location.getLongitude()));

                            } else {
                                sendEvent(systemLocationToObject(RESULT_NULL));
                            }

                            if (mLocationManager != null) {
                                // Unregistering after the first callback makes each startLocation
                                // a single-shot request despite minTime and minDistanceM.
                                mLocationManager.removeUpdates(this);
                            }

                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            Log.i("系统定位", "定位方式" + provider + "启动失败");
                            if (mHandler != null) {
                                mHandler.removeCallbacks(locationTimeoutRunnable);
                            }
                            // A disabled provider reports a cached fix if one exists, otherwise
                            // PROVIDER_NONE.
                            handleLocationResultWhenError(PROVIDER_NONE);

                            if (mLocationManager != null) {
                                mLocationManager.removeUpdates(this);
                            }

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onStatusChanged(String provider, int status,
                                                    Bundle extras) {

                        }
                    });

                    if (mHandler == null) {
                        mHandler = new Handler(Looper.myLooper());
                    }

                    if (mHandler != null) {
                        // For timeOut 3000, locationTimeoutRunnable runs after 3 s unless a
                        // callback cancels it first.
                        mHandler.postDelayed(locationTimeoutRunnable, timeOut);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // If registration throws, the timeout was never posted, so this event is the
                    // only result for the request.
                    handleLocationResultWhenError(LOCATION_DISABLED);

                }

            } else {
                Log.i("系统定位", "无定位方式");
                handleLocationResultWhenError(PROVIDER_NONE);
            }

        } else {
            Log.i("系统定位", "无定位服务");

            // Without a LocationManager no fixes were cached, so the error code is sent as is.
            sendEvent(systemLocationToObject(SERVICE_NONE));
        }


    }


    /**
     * Reports TIME_OUT (or a cached fix) and then unregisters so a late fix cannot send a second
     * event.
     */
    private Runnable locationTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handleLocationResultWhenError(TIME_OUT);
            if (locationManager != null && locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }

        }
    };

    /**
     * 系统定位对象转换(错误结果)
     */
    private WritableMap systemLocationToObject(int errorCode) {
        // The zero coordinates are ignored, because the error branch writes only errorCode.
        return systemLocationToObject(errorCode,0,0);
    }

    /**
     * 系统定位对象转换(成功结果)
     */
    private WritableMap systemLocationToObject(double latitude, double longitude) {
        return systemLocationToObject(SUCCEED,latitude,longitude);
    }

    /**
     * Error codes give a map holding only errorCode; a success converts the raw coordinates to
     * AMap and tests the converted point for China.
     */
    private WritableMap systemLocationToObject(int errorCode, double gpsLat, double gpsLng) {
        WritableMap newMap = Arguments.createMap();
        if (errorCode != SUCCEED) {
            newMap.putInt("errorCode", errorCode);
        } else {
            DPoint amapLatlng = CoordinateSystemUtils.convertCoordinateFromGPS2AMAap(mReactContext, gpsLat, gpsLng);
            double amaplat = gpsLat;
            double amaplng = gpsLng;
            // When conversion returns null the AMap fields repeat the raw coordinates.
            if( amapLatlng != null){
                amaplat = amapLatlng.getLatitude();
                amaplng = amapLatlng.getLongitude();
            }

            //是否国内定位
            boolean isChina = CoordinateSystemUtils.checkLocationIsInChinaByAMap(amaplat, amaplng);
            double responseLat = gpsLat;
            double responseLng = gpsLng;

            //给用户的坐标
            if (isAutoConvertSystem && isChina) { //国内 转换为高德坐标
                // In China with auto-convert on, latitude and longitude equal the AMap pair;
                // otherwise they equal the raw GPS pair.
                responseLat = amaplat;
                responseLng = amaplng;
            }

            newMap.putDouble("latitude", responseLat);
            newMap.putDouble("longitude", responseLng);
            newMap.putDouble("aMapLatitude", amaplat);
            newMap.putDouble("aMapLongitude", amaplng);
            newMap.putDouble("gpsLatitude", gpsLat);
            newMap.putDouble("gpsLongitude", gpsLng);
            // Numeric form of the China check: 1 inside, 2 outside.
            newMap.putInt("local", isChina ? 1 : 2);
            newMap.putBoolean("isInChina", isChina);
        }

        return newMap;
    }

    /**
     * 定位异常时优先返回最近一次已知位置,否则返回错误码
     *
     * @param errorCode 错误码
     */
    private void handleLocationResultWhenError(int errorCode) {
        //有网络定位的情况
        if (netLocation != null) {
            // A cached fix wins over the error code and is sent as a success map, so JS cannot
            // tell it came from an error path.
            sendEvent(systemLocationToObject(netLocation.getLatitude(), netLocation.getLongitude()));
        } else if (gpsLocation != null) {
            sendEvent(systemLocationToObject(gpsLocation.getLatitude(), gpsLocation.getLongitude()));
        } else {
            sendEvent(systemLocationToObject(errorCode));
        }
    }


    @Override
    public String getName() {
        return MODULE_NAME;
    }


    /**
     * Every result of startLocation goes out on this one event name.
     */
    private void sendEvent(@Nullable WritableMap params) {
        if (null != mReactContext) {
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onLocationChangedEvent", params);
        }
    }

    /**
     * Same as above but emits under the given event name.
     */
    private void sendEvent(String action, @Nullable WritableMap params) {
        if (null != mReactContext) {
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(action, params);
        }
    }


    @Override
    public Map<String, Object> getConstants() {
        // No constants are exported to JS.
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    @Override
    public void onHostResume() {
        // Recreates the handler that onHostDestroy nulled.
        if (mHandler == null) {
            mHandler = new Handler(Looper.myLooper());
        }
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        // Cancels a pending timeout and location listener so neither acts after the host is gone.
        if (mHandler != null) {
            mHandler.removeCallbacks(locationTimeoutRunnable);
            // Nulling forces the next registration or resume to build a fresh handler.
            mHandler = null;
        }
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

    }


}
