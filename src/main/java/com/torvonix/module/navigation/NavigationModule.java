/*
 * Exposes a React Native native module that lets JavaScript open screens, read application
 * metadata, query device state and hand off to a separate configuration flow. Each @ReactMethod
 * stands alone: results reach JS through a Promise where one is taken, while the navigation
 * methods return nothing and either start an activity or throw. startConfig is the main path. It
 * stores the token, base URL and resource URLs in shared preferences and fills the
 * WiFiLoggerDataInstance and ParamInstance singletons. Only then does it route with ARouter to a
 * configuration screen chosen by configType. toLocalMode follows the same store-then-launch order
 * for ScanCollectorActivity.
 */
package com.torvonix.module.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calsaria.daltelix.help.LanguageHelper;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.draradex.configlib.help.DebugLogHelper;
import com.draradex.configlib.help.ParamInstance;
import com.draradex.configlib.help.RouterHelper;
import com.draradex.configlib.help.WiFiLoggerDataInstance;
import com.draradex.configlib.utils.ConfigUtil;
import com.orhanobut.logger.Logger;
import com.torvonix.MainApplication;
import com.torvonix.activity.ScanCollectorActivity;
import com.torvonix.constant.SharedPreKey;
import com.torvonix.help.BaseUrlHelper;
import com.torvonix.util.AppUtil;
import com.torvonix.util.StringUtil;

import java.util.Objects;

/**
 * Holds no fields of its own; all lasting effects go into shared preferences and the singletons
 * that startConfig and toLocalMode write.
 */
public class NavigationModule extends ReactContextBaseJavaModule {
    public NavigationModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        // JS must reference this module by exactly this string, so any change here has to be
        // matched on the JS side.
        return "NativeNavigateMoudle";
    }

    /**
     * activityName must be a fully qualified class name for Class.forName, and paramJson is passed
     * unchanged under the "params" extra for the target activity to parse. With no current
     * activity nothing starts and nothing is reported back.
     */
    @ReactMethod
    public void startActivityFromJS(String activityName, String paramJson) {
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Class<?> activityClazz = Class.forName(activityName);
                Intent intent = new Intent(currentActivity, activityClazz);
                intent.putExtra("params", paramJson);
                currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, such as an unknown class name or an activity missing from the manifest,
            // reaches JS as an argument exception carrying the original message.
            throw new JSApplicationIllegalArgumentException(
                    "不能打开Activity : " + e.getMessage());
        }
    }

    @ReactMethod
    public void changeLanguage(String languageCode, final Promise promise) {
        try {
            LanguageHelper.refreshLanguage(languageCode);
            promise.resolve(true);
        } catch (IllegalViewOperationException iae) {
            promise.reject(iae);
        }
    }

    @ReactMethod
    public void getAppMetaData(String key, final Promise promise) {
        // A missing context, an empty key or an absent entry resolves "" instead of rejecting, so
        // JS always receives a string for these cases.
        if (getReactApplicationContext() == null || TextUtils.isEmpty(key)) {
            promise.resolve("");
            return;
        }

        try {
            // Starting from "" means a null metaData bundle and a missing key both fall back to
            // it; Objects.toString turns non-string metadata into text, so an integer entry 3
            // resolves "3".
            String value = "";
            PackageManager packageManager = getReactApplicationContext().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        getReactApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    value = Objects.toString(applicationInfo.metaData.get(key), value);
                }
            }
            promise.resolve(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getChannelValue(final Promise promise) {
        // "dev" is the value JS gets whenever the context, the application metadata or its
        // CHANNEL_VALUE entry is unavailable.
        if (getReactApplicationContext() == null) {
            promise.resolve("dev");
            return;
        }

        try {
            // Same lookup as getAppMetaData but with the fixed key CHANNEL_VALUE and "dev" as the
            // fallback instead of "".
            String value = "dev";
            PackageManager packageManager = getReactApplicationContext().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        getReactApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    value = Objects.toString(applicationInfo.metaData.get("CHANNEL_VALUE"), value);
                }
            }
            promise.resolve(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void checkIsSupportLocation(final Promise promise) {
        try {
            boolean isSupport = false;
            if (getReactApplicationContext() != null) {
                LocationManager locationManager = (LocationManager) getReactApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    boolean isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean isNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    // Either provider is enough, so GPS off with network location on still
                    // resolves true; no context or no LocationManager leaves the result false.
                    if (isGPSProvider || isNetworkProvider) {
                        isSupport = true;
                    }
                }
            }
            promise.resolve(isSupport);
        } catch (IllegalViewOperationException iae) {
            promise.reject(iae);
        }
    }

    @ReactMethod
    public void changeFlashLight(boolean isFlashlightOn, final Promise promise) {
        try {
            // Uses the application context from MainApplication rather than the current activity,
            // and resolves true as soon as the call returns without throwing.
            AppUtil.changeFlashLight(MainApplication.getAppContext(), isFlashlightOn);
            promise.resolve(true);
        } catch (IllegalViewOperationException iae) {
            promise.reject(iae);
        }
    }

    /**
     * Language, base URL and token are stored before the launch, so they are already in place when
     * ScanCollectorActivity starts.
     */
    @ReactMethod
    public void toLocalMode(String languageCode, String baseUrl, String token) {
        Context context = MainApplication.getAppContext();
        LanguageHelper.refreshLanguage(languageCode);
        BaseUrlHelper.saveBaseUrlFromRN(baseUrl);
        SharedPrefUtil.putString(context, SharedPreKey.TOKEN, token);

        Intent intent = new Intent(context, ScanCollectorActivity.class);
        intent.putExtra("actionType", ScanCollectorActivity.ActionType.LOCAL_MODE);
        // Needed because the start comes from the application context, not an Activity; without
        // this flag startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Twelve arguments arrive positionally from JS. Null model or version strings become "", an
     * empty or null deviceType becomes "COLLECTOR", and loggerSn and uid are stored exactly as
     * given.
     */
    @ReactMethod
    public void startConfig(String loggerSn, String deviceType, String frequencyBrand, String configType,
                            String loggerModel, String loggerHardwareVersion, String loggerInitFirmwareVersion,
                            String languageCode, String uid, String baseUrl, String token,
                            ReadableArray configResourceItemList) {
        Context context = MainApplication.getAppContext();
        LanguageHelper.refreshLanguage(languageCode);
        BaseUrlHelper.saveBaseUrlFromRN(baseUrl);
        SharedPrefUtil.putString(context, SharedPreKey.TOKEN, token);

        // The four resource URLs are reset first, so links from an earlier run do not survive when
        // the new list omits a scene or type.
        SharedPrefUtil.putString(context, "wifiAP_DOC", "");
        SharedPrefUtil.putString(context, "wifiAP_VIDEO", "");
        SharedPrefUtil.putString(context, "bluetoothManual_DOC", "");
        SharedPrefUtil.putString(context, "bluetoothManual_VIDEO", "");
        for (int i = 0; i < configResourceItemList.size(); i++) {
            ReadableMap configResourceItemMap = configResourceItemList.getMap(i);
            // Items missing any of type, fileUrl or scene are skipped, as are unknown scenes or
            // types. A later match overwrites an earlier one, so two wifiAP DOC items leave the
            // second URL stored.
            if (configResourceItemMap.hasKey("type") &&
                    configResourceItemMap.hasKey("fileUrl") &&
                    configResourceItemMap.hasKey("scene")) {
                String type = configResourceItemMap.getString("type");
                String url = configResourceItemMap.getString("fileUrl");
                String scene = configResourceItemMap.getString("scene");
                if ("wifiAP".equals(scene)) {
                    if ("DOC".equals(type)) {
                        SharedPrefUtil.putString(context, "wifiAP_DOC", url);
                    } else if ("VIDEO".equals(type)) {
                        SharedPrefUtil.putString(context, "wifiAP_VIDEO", url);
                    }
                } else if ("bluetoothManual".equals(scene)) {
                    if ("DOC".equals(type)) {
                        SharedPrefUtil.putString(context, "bluetoothManual_DOC", url);
                    } else if ("VIDEO".equals(type)) {
                        SharedPrefUtil.putString(context, "bluetoothManual_VIDEO", url);
                    }
                }
            }
        }

        LanguageHelper.refreshLanguage(languageCode);
        //设备类型
        WiFiLoggerDataInstance.getInstance().setDeviceType(TextUtils.isEmpty(deviceType) ?
                "COLLECTOR" : deviceType);
        //型号
        WiFiLoggerDataInstance.getInstance().setDeviceModel(loggerModel == null ? "" : loggerModel);
        //硬件版本
        WiFiLoggerDataInstance.getInstance().setDeviceHardwareVersion(loggerHardwareVersion == null ? "" : loggerHardwareVersion);
        //版本
        WiFiLoggerDataInstance.getInstance().setFirmwareVersion(loggerInitFirmwareVersion == null ? "" : loggerInitFirmwareVersion);
        //设备sn
        WiFiLoggerDataInstance.getInstance().setDeviceSn(loggerSn);
        //用户ID
        WiFiLoggerDataInstance.getInstance().setUid(uid);

        ParamInstance.getInstance().setSystemInfo("Deye", "德业云");

        // Debug mode follows AppUtil.checkIsTest(), and the debug log is emptied so this
        // configuration run starts with no earlier entries.
        DebugLogHelper.getInstance().setIsDebug(AppUtil.checkIsTest());
        DebugLogHelper.getInstance().clearDebugLog();
        WiFiLoggerDataInstance.getInstance().setAppMarket("Test");

        RouterHelper.getInstance().setRouterPathAndGroup("/com/draradex/rrgf/activity/MainActivity", "main");

        String wifiFrequency = "";
        // frequencyBrand is parsed with 0 as the fallback: "1" gives "2.4GHz", "2" gives
        // "2.4GHz,5GHz", and any other value such as "3" leaves the string empty.
        if (StringUtil.getIntValue(frequencyBrand, 0) == 1) {
            wifiFrequency = "2.4GHz";
        } else if (StringUtil.getIntValue(frequencyBrand, 0) == 2) {
            wifiFrequency = "2.4GHz,5GHz";
        }

        // Only wifiFrequency depends on the caller; every other argument here is fixed for all
        // configuration runs.
        ParamInstance.getInstance().setConfigInfo(2,
                wifiFrequency,
                60,
                false,
                true,
                true,
                false,
                false);

        // configType picks the screen. Every branch passes loggerSn, an SSID derived from it by
        // ConfigUtil.getSSIDFromSn, configMode 2 and the frequency string computed above.
        if ("Growatt".equals(configType)) {
            ARouter.getInstance()
                    .build("/com/draradex/configlib/activity/GrowattConfigFirstActivity", "configlib")
                    .withString("loggerSn", loggerSn)
                    .withString("loggerSSID", ConfigUtil.getSSIDFromSn(loggerSn))
                    .withString("configType", "growatt")
                    .withInt("configMode", 2)
                    .withString("loggerFrequencyBrand", wifiFrequency)
                    .navigation();

        } else if ("LSW".equals(configType)) {
            // "LSW" opens the same AP form as the fallback branch, but it also sets
            // isRecommendSmartlink to true.
            ARouter.getInstance()
                    .build("/com/draradex/configlib/activity/ApModeWiFiFormDataActivity", "configlib")
                    .withString("loggerSn", loggerSn)
                    .withString("loggerSSID", ConfigUtil.getSSIDFromSn(loggerSn))
                    .withBoolean("isRecommendSmartlink", true)
                    .withString("configType", "ap")
                    .withInt("configMode", 2)
                    .withString("loggerFrequencyBrand", wifiFrequency)
                    .navigation();

        } else if ("smartblelink".equals(configType)) {
            ARouter.getInstance()
                    .build("/com/draradex/configlib/activity/SmartBleLinkWiFiFormActivity", "configlib")
                    .withString("loggerSn", loggerSn)
                    .withString("loggerSSID", ConfigUtil.getSSIDFromSn(loggerSn))
                    .withString("configType", "smartblelink")
                    .withInt("configMode", 2)
                    .withString("loggerFrequencyBrand", wifiFrequency)
                    .navigation();
        } else {
            // Any other configType, including null, falls back to the AP form with configType
            // "ap".
            ARouter.getInstance()
                    .build("/com/draradex/configlib/activity/ApModeWiFiFormDataActivity", "configlib")
                    .withString("loggerSn", loggerSn)
                    .withString("loggerSSID", ConfigUtil.getSSIDFromSn(loggerSn))
                    .withString("configType", "ap")
                    .withInt("configMode", 2)
                    .withString("loggerFrequencyBrand", wifiFrequency)
                    .navigation();
        }
    }

    /**
     * Resolves true only when the permission is not granted and the system says a rationale should
     * be shown. An empty permission, an already granted one, no permission-aware current activity,
     * or any exception all resolve false. A null promise is tolerated throughout.
     */
    @ReactMethod
    public void isShouldShowRequestPermissionDialog(final String permission, final Promise promise) {
        if (TextUtils.isEmpty(permission)) {
            if (promise != null) {
                promise.resolve(false);
            }
            return;
        }

        try {
            Activity currentActivity = getCurrentActivity();
            // Only a PermissionAwareActivity is queried; a plain Activity or no activity at all
            // resolves false, even if a rationale would apply.
            if (currentActivity instanceof PermissionAwareActivity) {
                boolean isPermissionGranted = ActivityCompat.checkSelfPermission(currentActivity, permission) == PackageManager.PERMISSION_GRANTED;
                if (isPermissionGranted) {
                    if (promise != null) {
                        promise.resolve(false);
                    }
                    return;
                }

                // Reached only for a permission that is not granted. The system returns false both
                // before the first request and after the user has declined to be asked again, so
                // false does not tell these cases apart.
                boolean isShouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permission);
                if (promise != null) {
                    promise.resolve(isShouldShowRequestPermissionRationale);
                }
            } else if (promise != null) {
                promise.resolve(false);
            }

        } catch (Exception e) {
            if (promise != null) {
                promise.resolve(false);
            }
        }
    }

    /**
     * Opens the dialer with the number filled in rather than placing a call, so no call permission
     * is involved. Resolves true only when a dialer activity was found and started; an empty
     * number, no current activity, no handler or any exception resolves false.
     */
    @ReactMethod
    public void handlePhone(final String phone, final Promise promise) {
        if (TextUtils.isEmpty(phone)) {
            if (promise != null) {
                promise.resolve(false);
            }
            return;
        }

        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The number is appended unchanged after "tel:", so "12345" becomes the URI
                // tel:12345.
                intent.setData(Uri.parse("tel:" + phone));
                // Checking for a handler first keeps startActivity from throwing
                // ActivityNotFoundException on devices with no dialer.
                if (intent.resolveActivity(currentActivity.getPackageManager()) != null) {
                    currentActivity.startActivity(intent);
                    if (promise != null) {
                        promise.resolve(true);
                    }
                } else {
                    if (promise != null) {
                        promise.resolve(false);
                    }
                }

            } else {
                if (promise != null) {
                    promise.resolve(false);
                }
            }

        } catch (Exception e) {
            if (promise != null) {
                promise.resolve(false);
            }
        }
    }

    /**
     * Resolves true once MainApplication.initThirdSDK() returns and rejects with any exception it
     * throws; a null promise is skipped in both cases.
     */
    @ReactMethod
    public void initThirdSDK(final Promise promise) {
        Logger.i("start init third SDK");
        try {
            MainApplication.initThirdSDK();
            if (promise != null) {
                promise.resolve(true);
            }
        } catch (Exception e) {
            if (promise != null) {
                promise.reject(e);
            }
        }
    }
}
