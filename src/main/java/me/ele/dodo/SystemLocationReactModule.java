/*
 * Obtains a single device location through the Android LocationManager for React Native and
 * reports it to JavaScript as an "onLocationChangedEvent" map that holds either coordinates or a
 * negative error code. startLocation drops any request still pending, reads its options, checks
 * the location permission, picks a provider and registers a listener, then posts a timeout on
 * mHandler. Whichever comes first (a fix, the provider being disabled, or the timeout) sends the
 * result and unregisters the listener. The fields locationManager, locationListener, the cached
 * fixes and mHandler are shared by these paths. onHostResume and onHostDestroy create and discard
 * the handler.
 */
package me.ele.dodo;

import android.Manifest;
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
 * 系统定位
 */
public class SystemLocationReactModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Name that JavaScript uses to look this module up; getName returns it.
     */
    private static final String MODULE_NAME = "IgenSystemRNLocation";

    /**
     * Result codes for the event. Only SUCCEED produces coordinates; any negative code is sent as
     * errorCode with no coordinate keys.
     */
    public static final int SUCCEED = 0;//成功
    public static final int FAILURE = -1;//失败
    public static final int PERMISSION_NONE = -2;//无定位权限
    public static final int SERVICE_NONE = -3;//无定位服务支持
    public static final int LOCATION_DISABLED = -4;//定位服务被禁用
    public static final int PROVIDER_NONE = -5;//定位服务无法启动
    public static final int RESULT_NULL = -6;//定位没有获取到结果
    public static final int TIME_OUT = -7;//定位超时

    /**
     * Kept across calls: a request that omits isAutoConvertSystem reuses whatever value the
     * previous request left here, not necessarily true.
     */
    private boolean isAutoConvertSystem = true;

    /**
     * Last-known fixes read in startLocation; handleLocationResultWhenError reports them instead
     * of an error code, preferring the network fix.
     */
    private Location netLocation = null;
    private Location gpsLocation = null;

    /**
     * Held so a later startLocation, the timeout or onHostDestroy can unregister the listener of
     * the current request.
     */
    private android.location.LocationManager locationManager = null;
    private android.location.LocationListener locationListener = null;

    /**
     * Created lazily on the current thread's looper by onHostResume or startLocation, and set to
     * null in onHostDestroy.
     */
    private Handler mHandler;

    private final ReactApplicationContext mReactContext;

    public SystemLocationReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;

        isAutoConvertSystem = true;
        // Registering is what makes onHostDestroy cancel a pending timeout.
        reactContext.addLifecycleEventListener(this);
    }

    /**
     * Every result goes out under the single name "onLocationChangedEvent", success or error
     * alike.
     */
    private void sendEvent(@Nullable WritableMap params) {
        if (mReactContext != null) {
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onLocationChangedEvent", params);
        }
    }

    private void sendEvent(String eventName, @Nullable WritableMap params) {
        if (mReactContext != null) {
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    /**
     * 开始定位
     */
    @ReactMethod
    public void startLocation(@Nullable ReadableMap params) {
        // Defaults used when params is null or lacks the key: wait 3000 ms for a fix, and ask for
        // updates no more often than 2000 ms or 10 m.
        long timeOut = 3000;
        long minTime = 2000;

        float minDistanceM = 10;

        // Stays empty unless given, which makes the request end at once with FAILURE, because the
        // permission check needs a package name.
        String packageName = "";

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

        if (params != null) {
            if (params.hasKey("packageName")) {
                packageName = params.getString("packageName");
            }
            if (params.hasKey("timeOut")) {
                // Read as milliseconds, so passing 5000 makes the timeout fire 5 s after the
                // listener is registered.
                timeOut = params.getInt("timeOut");
            }
            if (params.hasKey("minTime")) {
                minTime = params.getInt("minTime");
            }
            if (params.hasKey("minDistanceM")) {
                minDistanceM = (float) params.getDouble("minDistanceM");
            }

            if (params.hasKey("isAutoConvertSystem")) {
                isAutoConvertSystem = params.getBoolean("isAutoConvertSystem");
            }
        }

        if (TextUtils.isEmpty(packageName)) {
            sendEvent(systemLocationToObject(FAILURE));
            return;
        }

        locationManager = (LocationManager) mReactContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {//存在定位服务
            PackageManager pm = mReactContext.getPackageManager();

            // The location calls below run as this app, so it must hold the permission as well.
            boolean permission = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName))
                    && PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, mReactContext.getPackageName());

            if (!permission) {//没有定位权限
                sendEvent(systemLocationToObject(PERMISSION_NONE));
                return;
            }

            // If neither GPS nor network is enabled, LOCATION_DISABLED is sent before any listener
            // exists, so no cached fix is used on this path.
            boolean isGETPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isLocationEnabled = isGETPSProvider || isNetWorkProvider;

            if (!isLocationEnabled) {
                sendEvent(systemLocationToObject(LOCATION_DISABLED));
                return;
            }

            Log.i("系统定位", "GPS定位：" + isGETPSProvider);
            Log.i("系统定位", "网络定位：" + isNetWorkProvider);

            // These cached fixes are never sent when a live fix arrives; they only stand in for an
            // error or timeout result.
            netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (netLocation != null) {
                Log.i("系统定位", "网络定位Latitude：" + netLocation.getLatitude());
                Log.i("系统定位", "网络定位Longitude：" + netLocation.getLongitude());
            }

            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gpsLocation != null) {
                Log.i("系统定位", "GPS定位Latitude：" + gpsLocation.getLatitude());
                Log.i("系统定位", "GPS定位Longitude：" + gpsLocation.getLongitude());
            }

            // 为获取地理位置信息时设置查询条件
            Criteria criteria = new Criteria();
            // With enabledOnly true, getBestProvider considers only enabled providers. The next
            // check overrides its choice whenever network is enabled, so with both enabled the
            // provider is "network" and GPS is used only when network is off.
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // 获取最佳服务对象
            String bestProvider = locationManager.getBestProvider(criteria, true);
            //网络定位可用时优先使用网络定位
            if (isNetWorkProvider) {
                bestProvider = LocationManager.NETWORK_PROVIDER;
            }
            Log.i("系统定位", "定位方式" + bestProvider);

            // A null or empty provider takes the error path, which can still report a cached fix
            // as SUCCEED.
            if (!TextUtils.isEmpty(bestProvider)) {
                try {
                    locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // One-shot: the first callback cancels the timeout, sends one event
                            // and unregisters itself, so no further updates reach JavaScript.
                            if (mHandler != null) {
                                mHandler.removeCallbacks(locationTimeoutRunnable);
                            }

                            if (location != null) {
                                Log.i("系统定位", "最佳定位Latitude：" + location.getLatitude());
                                Log.i("系统定位", "最佳定位Longitude：" + location.getLongitude());

                                sendEvent(systemLocationToObject(location.getLatitude(), location.getLongitude()));
                            } else {
                                sendEvent(systemLocationToObject(RESULT_NULL));
                            }

                            if (locationManager != null) {
                                locationManager.removeUpdates(this);
                            }
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            // A provider switched off mid-request ends it like an error: the
                            // cached network or GPS fix if present, else PROVIDER_NONE.
                            Log.i("系统定位", "定位方式" + provider + "启动失败");

                            if (mHandler != null) {
                                mHandler.removeCallbacks(locationTimeoutRunnable);
                            }

                            handleLocationResultWhenError(PROVIDER_NONE);

                            if (locationManager != null) {
                                locationManager.removeUpdates(this);
                            }
                        }
                    };
                    // With no looper argument, callbacks come on the calling thread's looper, the
                    // same looper the handler below is built on.
                    locationManager.requestLocationUpdates(bestProvider, minTime, minDistanceM, locationListener);

                    // The fix callback and the timeout share this method's looper, so neither can
                    // run before the timeout is posted here.
                    if (mHandler == null) {
                        mHandler = new Handler(Looper.myLooper());
                    }
                    if (mHandler != null) {
                        mHandler.postDelayed(locationTimeoutRunnable, timeOut);
                    }
                } catch (Exception e) {
                    // Any failure while registering is reported as LOCATION_DISABLED, or as a
                    // cached fix if one was read.
                    e.printStackTrace();

                    handleLocationResultWhenError(LOCATION_DISABLED);
                }
            } else {
                Log.i("系统定位", "无定位方式");
                handleLocationResultWhenError(PROVIDER_NONE);
            }
        } else {
            Log.i("系统定位", "无定位服务");

            sendEvent(systemLocationToObject(SERVICE_NONE));
        }
    }

    /**
     * 生成系统定位返回对象（错误）
     */
    private WritableMap systemLocationToObject(int errorCode) {
        // The zero coordinates are never used, because an error map carries only errorCode.
        return systemLocationToObject(errorCode, 0.0, 0.0);
    }

    /**
     * 生成系统定位返回对象（成功）
     */
    private WritableMap systemLocationToObject(double latitude, double longitude) {
        return systemLocationToObject(SUCCEED, latitude, longitude);
    }

    /**
     * 生成系统定位返回对象
     */
    private WritableMap systemLocationToObject(int errorCode, double latitude, double longitude) {
        WritableMap result = Arguments.createMap();

        // An error map holds just errorCode; a success map holds the three coordinate pairs plus
        // local and isInChina.
        if (errorCode != SUCCEED) {
            result.putInt("errorCode", errorCode);
        } else {
            //GPS坐标转换为高德坐标
            DPoint dPoint = CoordinateSystemUtils.convertCoordinateFromGPS2AMAap(mReactContext, latitude, longitude);
            // If the conversion returns null, the AMap pair equals the raw pair, and the China
            // check runs on raw coordinates.
            double aMapLatitude = latitude;//高德地图经纬度
            double aMapLongitude = longitude;//高德地图经纬度
            if (dPoint != null) {
                aMapLatitude = dPoint.getLatitude();
                aMapLongitude = dPoint.getLongitude();
            }
            boolean isLocationInChina = CoordinateSystemUtils.checkLocationIsInChinaByAMap(aMapLatitude, aMapLongitude);


            double resultLatitude = aMapLatitude;//最终应当显示的经纬度
            double resultLongitude = aMapLongitude;//最终应当显示的经纬度
            // Example: with auto-convert on and a point judged inside China, latitude/longitude
            // carry the AMap values; with auto-convert off or a point outside China they carry the
            // raw system values. The aMap* and gps* keys are set in both cases.
            if (!isAutoConvertSystem || !isLocationInChina) {
                resultLatitude = latitude;
                resultLongitude = longitude;
            }
            result.putDouble("latitude", resultLatitude);//纬度
            result.putDouble("longitude", resultLongitude);//经度

            result.putDouble("aMapLatitude", aMapLatitude);//纬度
            result.putDouble("aMapLongitude", aMapLongitude);//经度

            result.putDouble("gpsLatitude", latitude);//纬度
            result.putDouble("gpsLongitude", longitude);//经度

            // Carries the same fact as isInChina, coded as 1 for inside and 2 for outside.
            int local = isLocationInChina ? 1 : 2;//定位区域 1:国内 2:国外
            result.putInt("local", local);
            result.putBoolean("isInChina", isLocationInChina);
        }

        return result;
    }

    /**
     * Fires only if no fix or provider-disabled callback cancelled it first. It reports a cached
     * fix or TIME_OUT, then stops updates; the fields keep their values until the next start.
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
     * Fallback order: the cached network fix, then the cached GPS fix, and only if both are null
     * the given error code.
     */
    private void handleLocationResultWhenError(int errorCode) {
        if (netLocation != null) {
            sendEvent(systemLocationToObject(netLocation.getLatitude(), netLocation.getLongitude()));
        } else if (gpsLocation != null) {
            sendEvent(systemLocationToObject(gpsLocation.getLatitude(), gpsLocation.getLongitude()));
        } else {
            sendEvent(systemLocationToObject(errorCode));
        }
    }

    @Override
    public Map<String, Object> getConstants() {
        // Exports no constants, so JavaScript has to compare errorCode against the numeric values
        // itself.
        HashMap<String, Object> constants = new HashMap<>();

        return constants;
    }

    @Override
    public void onHostResume() {
        // Lets the first startLocation after a resume reuse this handler instead of creating one.
        if (mHandler == null) {
            mHandler = new Handler(Looper.myLooper());
        }
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        // Drops any pending timeout and location listener so neither acts after the host is gone.
        // The handler is recreated on resume or on the next start.
        if (mHandler != null) {
            // Nulling the handler makes the next resume or start build a new one on the looper
            // current at that time.
            mHandler.removeCallbacks(locationTimeoutRunnable);
            mHandler = null;
        }
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
