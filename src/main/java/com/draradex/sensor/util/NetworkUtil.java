/*
 * Wi-Fi helpers for joining the logger's access point: checking the connection, reading its info
 * and opening the system settings.
 */
package com.draradex.sensor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class NetworkUtil {

    /**
     * True when the phone is connected to a Wi-Fi network.
     */
    public static boolean checkWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as not on Wi-Fi; a connected
        // mobile network also returns false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static WifiInfo getCurrentWifiInfo(Context context) {
        // WifiManager is looked up through the application context so it is not tied to an
        // Activity; a null manager gives null.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }

    /**
     * Opens the system's Wi-Fi settings, where the user joins the logger's access point.
     */
    public static void setUpWifi(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
