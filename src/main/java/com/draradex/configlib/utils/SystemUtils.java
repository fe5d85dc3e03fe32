/*
 * Returns Build fields for the log and tells whether the phone runs API 33 or later.
 */
package com.draradex.configlib.utils;

import android.os.Build;

/**
 * The phone's details for the configuration log.
 */
public class SystemUtils {

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBoard() {
        return Build.BOARD;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static boolean checkDeviceIsAndroid13() {
        // This is also true on every release after API 33, not only on Android 13.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
