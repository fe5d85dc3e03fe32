package com.draradex.apconfig

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.draradex.apconfig.constant.EncryptionWayType
import com.draradex.apconfig.log.APDebugLog

object APConfigurationManager {

    /**
     * get logs of last configuration
     *
     * @return log list
     */
    fun getLogsOfLastConfiguration(): List<APDebugLog> {
        // Never returns null. A missing logger list becomes an empty list.
        return ApDebugLogger.instance.getLogs() ?: ArrayList()
    }

    fun exitAPConfigurationManager() {
        APConfigManager.instance.exit()
    }


    /**
     * 获取当前手机连接的wifi的名称
     * Retrieve the current SSID (WiFi name) that the phone is connected to.
     *
     * @param mContext The context to use. Usually your Application or Activity object.
     *
     * @return The SSID of the current WiFi network, or an empty string if the required permissions are missing.
     */
    fun getCurrentWifiName(mContext: Context): String {
        // 检查安卓版本，如果低于6.0，无需检查权限，直接返回结果
        // Check Android version. If below 6.0, no need to check permissions, return result directly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // On Android 6.0 and later, missing fine location permission yields "" instead of
            // reading the SSID.
            return ""
        }
        // 检查安卓版本13及以上是否已授予 NEARBY_WIFI_DEVICES 权限
        // Check if Android version 13 or higher has been granted the NEARBY_WIFI_DEVICES permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.NEARBY_WIFI_DEVICES
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Android 13 and later also needs NEARBY_WIFI_DEVICES, and without it the result is
            // "".
            return ""
        }
        return ConfigStateHolder.getCurrentSsid(mContext)
    }

    /**
     * AP Config SDK
     *
     * Initialize the AP configuration manager.
     *
     * @param mContext The context to use. Usually your Application or Activity object.
     * @param appKey   The AppKey assigned to you.
     * @param callback Getting initialization callback result.
     *
     */
    fun initAPConfigurationManager(
        mContext: Context?,
        appKey: String?,
        callback: APConfigurationResultCallback?
    ) {
        // Nullable arguments pass straight through, so this code does not reject a null context or
        // key.
        APConfigManager.instance.initialize(mContext, appKey, callback)
    }

    /**
     * Start the AP configuration manager.
     *
     * @param mContext      The context to use. Usually your Application or Activity object.
     * @param sn            The device SN that needs to be configured.
     * @param ssid          The SSID of the target WiFi.
     * @param password      The password of the target WiFi. If it is non-password WiFi, the password is the empty string "".
     * @param encryptionWay The encryption type of the target WiFi.
     * @param callback      Getting AP Config callback result.
     * @see EncryptionWayType
     */
    fun startAPConfigurationManager(
        mContext: Context,
        sn: String?,
        ssid: String?,
        password: String = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
        callback: APConfigurationResultCallback?
    ) {
        // This is the plain entry point: no restart and no progress listener. The callback comes
        // after defaulted parameters, so callers who rely on the defaults must pass it by name.
        startAPConfigurationManager(
            mContext,
            sn,
            ssid,
            password,
            encryptionWay,
            isRestart = false,
            callback = callback,
            progressCallback = null
        )
    }

    /**
     * Start the AP configuration manager.
     *
     * @param mContext         The context to use. Usually your Application or Activity object.
     * @param sn               The device SN that needs to be configured.
     * @param ssid             The SSID of the target WiFi.
     * @param password         The password of the target WiFi. If it is non-password WiFi, the password is the empty string "".
     * @param encryptionWay    The encryption type of the target WiFi.
     * @param callback         Getting AP Config callback result.
     * @param progressCallback Used to monitor configuration progress.
     * @see EncryptionWayType
     */
    fun startAPConfigurationManager(
        mContext: Context,
        sn: String?,
        ssid: String?,
        password: String = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
        callback: APConfigurationResultCallback?,
        progressCallback: APConfigurationProgressCallback?
    ) {
        // Same as above, but it forwards a progress listener. isRestart is still always false.
        startAPConfigurationManager(
            mContext,
            sn,
            ssid,
            password,
            encryptionWay,
            isRestart = false,
            callback = callback,
            progressCallback = progressCallback
        )
    }

    /**
     * Start AP configuration manager.
     *
     * @param mContext         The context to use. Usually your Application or Activity object.
     * @param sn               The device SN that needs to be configured.
     * @param ssid             The SSID of the target WiFi.
     * @param password         The password of the target WiFi. If it is non-password WiFi, the password is the empty string "".
     * @param encryptionWay    The encryption type of the target WiFi.
     * @param isRestart        Whether the configuration is restarted.
     * @param callback         Getting AP Config callback result.
     * @param progressCallback Used to monitor configuration progress.
     * @see EncryptionWayType
     */
    fun startAPConfigurationManager(
        mContext: Context,
        sn: String?,
        ssid: String?,
        password: String = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
        isRestart: Boolean = false,
        callback: APConfigurationResultCallback?,
        progressCallback: APConfigurationProgressCallback?
    ) {
        // prepare gets the context and listeners before start gets the network parameters. Its
        // third argument is always null from here.
        APConfigManager.instance.prepare(mContext, isRestart, null, callback, progressCallback)
        APConfigManager.instance.start(sn, ssid, password, encryptionWay)
    }

    /**
     * Start AP configuration manager.
     *
     * @param mContext         The context to use. Usually your Application or Activity object.
     * @param sn               The device SN that needs to be configured.
     * @param ssid             The SSID of the target WiFi.
     * @param password         The password of the target WiFi. If it is non-password WiFi, the password is the empty string "".
     * @param encryptionWay    The encryption type of the target WiFi.
     * @param isRestart        Whether the configuration is restarted.
     * @param methodList       Currently unused.
     * @param callback         Getting AP Config callback result.
     * @param progressCallback Used to monitor configuration progress.
     * @see EncryptionWayType
     */
    fun startAPConfigurationManager(
        mContext: Context,
        sn: String?,
        ssid: String?,
        password: String = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
        isRestart: Boolean = false,
        methodList: ArrayList<Int>?,
        callback: APConfigurationResultCallback?,
        progressCallback: APConfigurationProgressCallback?
    ) {
        // methodList is not forwarded, so this behaves exactly like the overload without it.
        startAPConfigurationManager(
            mContext,
            sn,
            ssid,
            password,
            encryptionWay,
            isRestart,
            callback,
            progressCallback
        )
    }
}
