package com.draradex.bleconfig

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.draradex.bleconfig.constant.DeviceDataMode
import com.draradex.bleconfig.log.BLEDebugLog

/**
 * Every configuration call here goes through BleConfigurator.instance.
 */
object BLEConfigurationManager {

    /**
     * Get current WiFi name that is currently in use.
     *
     * Requires [Manifest.permission.ACCESS_FINE_LOCATION] on [Build.VERSION_CODES.M] and above,
     * and [Manifest.permission.NEARBY_WIFI_DEVICES] on [Build.VERSION_CODES.TIRAMISU] and above.
     *
     * @param[mContext] Application context, this is needed to check permissions.
     * @return Current WiFi name if permission is granted, else an empty string.
     */
    fun getCurrentWifiName(mContext: Context): String {
        // From M onward, a missing fine location permission returns empty before the
        // nearby-devices check is reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return ""
        }
        // From TIRAMISU both permissions must be granted. An empty result does not say which one
        // is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.NEARBY_WIFI_DEVICES
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return ""
        }
        return NetworkClient.getWifiName(mContext)
    }

    /**
     * Initializes the BLE configuration.
     *
     * @param[mContext] Application context.
     * @param[appKey] App key.
     * @param[callback] The callback of BLE configuration result.
     */
    fun initBLEConfigurationManager(
        mContext: Context?,
        appKey: String?,
        callback: BLEConfigurationResultCallback?,
    ) {
        // Nullable context, key and callback are passed on unchanged.
        BleConfigurator.instance.start(mContext, appKey, callback)
    }

    /**
     * Overload without devicePassword. An empty device password is forwarded, meaning the device
     * uses none.
     */
    fun startBLEConfigurationManager(
        mContext: Context,
        sn: String?,
        ssid: String?,
        password: String = "",
        callback: BLEConfigurationResultCallback,
    ) {
        startBLEConfigurationManager(mContext, sn, ssid, password, "", callback)
    }

    fun startBLEConfigurationManager(
        mContext: Context,
        sn: String?,
        ssid: String?,
        password: String = "",
        devicePassword: String = "",
        callback: BLEConfigurationResultCallback,
    ) {
        // Forwards with no progress callback.
        startBLEConfigurationManager(mContext, sn, ssid, password, devicePassword, callback, null)
    }

    fun startBLEConfigurationManager(
        mContext: Context,
        sn: String?,
        ssid: String?,
        password: String = "",
        devicePassword: String = "",
        callback: BLEConfigurationResultCallback,
        progressCallback: BLEConfigurationProgressCallback?,
    ) {
        // The positional flags are isOnlyCheckPassword false, isOnlyChangeAuth false,
        // isNeedChangeAuth false and isOpenAuth true.
        startBLEConfigurationManager(
            mContext, sn, ssid, password, devicePassword,
            false, false, false, true, callback, progressCallback
        )
    }

    /**
     * Same as the full form, but with no progress callback.
     */
    fun startBLEConfigurationManager(
        mContext: Context,
        sn: String?,
        ssid: String?,
        password: String = "",
        devicePassword: String = "",
        isOnlyCheckPassword: Boolean = false,
        isOnlyChangeAuth: Boolean = false,
        isNeedChangeAuth: Boolean = false,
        isOpenAuth: Boolean = true,
        callback: BLEConfigurationResultCallback,
    ) {
        startBLEConfigurationManager(
            mContext, sn, ssid, password, devicePassword,
            isOnlyCheckPassword, isOnlyChangeAuth, isNeedChangeAuth, isOpenAuth, callback, null
        )
    }

    /**
     * Starts the entire BLE configuration workflow.
     *
     * @param[mContext] Application context.
     * @param[sn] Device SN.
     * @param[ssid] ssid of the WiFi to be configured.
     * @param[password] Password of the WiFi to be configured.
     * @param[devicePassword] Password of the device. Do not fill in or fill in <empty string>
     *      if the device does not use a password.
     * @param[isOnlyCheckPassword] `true` if you only need to verify the identity of the device,
     *      otherwise `false`.
     * @param[isOnlyChangeAuth] `true` if you only need to modify the device password,
     *      otherwise `false`.
     * @param[isNeedChangeAuth] `true` if you want to modify the device password,
     *      otherwise `false`.
     * @param[isOpenAuth] `true` if you want to open the authentication of this configuration.
     *      `false` if you want to close the authentication.
     * @param[callback] The callback of BLE configuration result.
     * @param[progressCallback] The callback of BLE configuration progress.
     */
    fun startBLEConfigurationManager(
        mContext: Context,
        sn: String?,
        ssid: String?,
        password: String = "",
        devicePassword: String = "",
        isOnlyCheckPassword: Boolean = false,
        isOnlyChangeAuth: Boolean = false,
        isNeedChangeAuth: Boolean = false,
        isOpenAuth: Boolean = true,
        callback: BLEConfigurationResultCallback,
        progressCallback: BLEConfigurationProgressCallback?,
    ) {
        // Flags and callbacks go through configure before startConfiguration receives the SN and
        // credentials. The data mode here is always DeviceDataMode.NONE.
        BleConfigurator.instance.configure(
            mContext,
            isOnlyCheckPassword,
            isOnlyChangeAuth,
            isNeedChangeAuth,
            isOpenAuth,
            DeviceDataMode.NONE,
            callback,
            progressCallback
        )
        // An empty password or devicePassword is sent as empty. It is not replaced here.
        BleConfigurator.instance.startConfiguration(
            sn, ssid, password, devicePassword
        )
    }

    fun startChangeDeviceAuth(
        mContext: Context,
        sn: String?,
        devicePassword: String = "",
        isOpenAuth: Boolean = true,
        callback: BLEConfigurationResultCallback,
    ) {
        // Forwards with no progress callback.
        startChangeDeviceAuth(mContext, sn, devicePassword, isOpenAuth, callback, null)
    }

    /**
     * Change the device password.
     *
     * @param[mContext] Application context.
     * @param[sn] Device SN.
     * @param[devicePassword] Current device password, empty if none is set.
     * @param[isOpenAuth] `true` if you want to open the authentication of this configuration.
     *      `false` if you want to close the authentication.
     * @param[callback] The callback of BLE configuration result.
     * @param[progressCallback] The callback of BLE configuration progress.
     */
    fun startChangeDeviceAuth(
        mContext: Context,
        sn: String?,
        devicePassword: String = "",
        isOpenAuth: Boolean = true,
        callback: BLEConfigurationResultCallback,
        progressCallback: BLEConfigurationProgressCallback?,
    ) {
        // The SSID and WiFi password are sent empty because only device authentication changes.
        // Both isOnlyChangeAuth and isNeedChangeAuth are true.
        startBLEConfigurationManager(
            mContext,
            sn,
            "",
            "",
            devicePassword,
            isOnlyCheckPassword = false,
            isOnlyChangeAuth = true,
            isNeedChangeAuth = true,
            isOpenAuth = isOpenAuth,
            callback,
            progressCallback
        )
    }

    fun startCheckDevicePassword(
        mContext: Context,
        sn: String?,
        devicePassword: String = "",
        callback: BLEConfigurationResultCallback,
    ) {
        // Forwards with no progress callback.
        startCheckDevicePassword(mContext, sn, devicePassword, callback, null)
    }

    /**
     * Check if the device password entered by the user is correct.
     *
     * @param[mContext] Application context.
     * @param[sn] Device SN.
     * @param[devicePassword] Current password.
     * @param[callback] The callback of BLE configuration result.
     * @param[progressCallback] The callback of BLE configuration progress.
     */
    fun startCheckDevicePassword(
        mContext: Context,
        sn: String?,
        devicePassword: String = "",
        callback: BLEConfigurationResultCallback,
        progressCallback: BLEConfigurationProgressCallback?,
    ) {
        // In a check-only run the WiFi fields are empty, auth is not changed, and isOpenAuth is
        // fixed at true.
        startBLEConfigurationManager(
            mContext,
            sn,
            "",
            "",
            devicePassword,
            isOnlyCheckPassword = true,
            isOnlyChangeAuth = false,
            isNeedChangeAuth = false,
            isOpenAuth = true,
            callback,
            progressCallback
        )
    }

    /**
     * Leaves the BLE configuration workflow.
     */
    fun exitBLEConfigurationManager() {
        // Ends the workflow on the same shared instance used by the start calls.
        BleConfigurator.instance.release()
    }

    /**
     * Provide logs of the last configuration procedure [BLEDebugLog].
     */
    fun getLogsOfLastConfiguration(): List<BLEDebugLog> {
        // Returns a new empty list when no logs are held, so the result is never null.
        return AppLog.instance.logs ?: ArrayList<BLEDebugLog>()
    }
}
