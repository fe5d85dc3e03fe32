package com.draradex.apconfig

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.text.TextUtils
import androidx.core.app.ActivityCompat

object ApPermissionHelper {

    /**
     * Check if the device is running Android 6.0 (Marshmallow) or later.
     *
     * @return True if the device is running Android 6.0 or later.
     */
    val isAndroid6OrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * Check whether the Android version of the device is 13 or later
     *
     * @return True if the device is running Android 13 or later.
     */
    val isAndroid13OrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /**
     * Check if the device is running Android 12 or later.
     * Check whether the Android version of the device is version 12 or later
     *
     * @return True if the device is running Android 12 or later.
     */
    val isAndroid12OrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    /**
     * Check if the necessary location permissions have been granted.
     * Check if the necessary location permissions have been obtained
     *
     * @param mContext The context to use. Usually your Application or Activity object.
     * @return True if the necessary location permissions have been granted.
     */
    fun hasLocationPermissions(mContext: Context?): Boolean {
        // On Android 13 and later, both fine location and NEARBY_WIFI_DEVICES must be granted.
        // Below 13, fine location alone suffices.
        return if (isAndroid13OrLater) {
            checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    && checkSelfPermission(mContext, Manifest.permission.NEARBY_WIFI_DEVICES)
        } else {
            checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /**
     * Check whether the specified permission has been granted.
     *
     * @param mContext The context to use. Usually your Application or Activity object.
     * @param permission The permission to be checked.
     * @return True if the permission has been granted, if the permission is not needed (versions below Android 6),
     * or if the permission is null or empty. False otherwise.
     */
    fun checkSelfPermission(mContext: Context?, permission: String?): Boolean {
        var result = false
        // Android 6.0 以下的手机允许不授权(< Android 6.0 is allowed without permission)
        if (!isAndroid6OrLater) {
            // Below Android 6.0 every permission counts as granted without asking.
            return true
        }
        if (TextUtils.isEmpty(permission)) {
            // A null or empty permission name counts as granted, and the null context check is
            // never reached.
            return true
        }
        // 如果 context 为 null，视为未授权(If the context is null, the permission is considered not granted)
        if (mContext != null) {
            result = ActivityCompat.checkSelfPermission(
                mContext,
                permission!!
            ) == (PackageManager.PERMISSION_GRANTED)
        }
        return result
    }

    /**
     * Check whether the GPS location service is enabled.
     *
     * @param mContext - 上下文 / Context
     * @return true - GPS或网络定位服务已经开启 / GPS or network location is enabled；false - 未开启 / not enabled
     */
    fun isLocationEnabled(mContext: Context?): Boolean {
        // A null context counts as location disabled.
        if (mContext != null) {
            val locationManager =
                mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Either the GPS or the network provider being enabled is enough.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
                    LocationManager.NETWORK_PROVIDER
                )
            ) {

                return true
            }
        }
        return false
    }

    fun getPackageName(mContext: Context?): String {
        var packageName = ""
        if (mContext != null) {
            try {
                // A null context or a thrown exception leaves the result as "".
                packageName = mContext.packageName
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return packageName
    }
}
