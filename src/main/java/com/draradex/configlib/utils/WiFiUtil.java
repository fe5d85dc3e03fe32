/*
 * Checks which network the phone's Wi-Fi is on. SSIDs from WifiInfo are unquoted before they are
 * compared, and an unknown or empty SSID counts as no connection. checkIsConnectAP compares the
 * connection with the logger hotspot named in the shared ConfigParam.
 */
package com.draradex.configlib.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.draradex.configlib.bean.ConfigParam;
import com.draradex.configlib.help.ParamInstance;

/**
 * Reading the phone's Wi-Fi connection.
 */
public class WiFiUtil {

    /**
     * The SSID without the double quotes Android puts around it; "" for null.
     */
    public static String convertToNoQuotedString(String ssid) {
        if (ssid == null) {
            return "";
        }
        // The length test keeps a lone quote character as it is; a quoted Home becomes Home.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isConnectToSSID(WifiInfo info, String ssid) {
        // The comparison is exact and case-sensitive, so ssid must be given without quotes.
        return isConnectToSomeWiFi(info) && convertToNoQuotedString(info.getSSID()).equals(ssid);
    }

    public static boolean isConnectToSomeWiFi(WifiInfo info) {
        if (info == null) {
            return false;
        }
        String ssid = convertToNoQuotedString(info.getSSID());
        // The unknown marker is checked on the raw text and on the unquoted text, so it is caught
        // whether or not it came quoted.
        return !TextUtils.isEmpty(ssid) && !WifiManager.UNKNOWN_SSID.equals(info.getSSID()) && !"<unknown ssid>".equals(ssid);
    }

    /**
     * The SSID of the logger hotspot the phone is still on, or "" when it is on another network
     * or none.
     */
    @SuppressWarnings("deprecation")
    public static String checkIsConnectAP(Context context) {
        ConfigParam configParam = ParamInstance.getInstance().getConfigParam();
        // The service comes from the application context, so the manager does not keep this
        // context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (configParam == null || wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // An empty stored SSID falls back to the name derived from the serial number.
        String loggerSSID = TextUtils.isEmpty(configParam.getLoggerSSID())
                ? ConfigUtil.getSSIDFromSn(configParam.getLoggerSn()) : configParam.getLoggerSSID();
        return !TextUtils.isEmpty(loggerSSID) && isConnectToSSID(info, loggerSSID) ? loggerSSID : "";
    }

    /**
     * From Android 10 the system may leave a network without internet, such as the logger's
     * hotspot, unless the user keeps it: the user is told so.
     */
    public static boolean checkIsShowConnectToLoggerSecurityTip() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
