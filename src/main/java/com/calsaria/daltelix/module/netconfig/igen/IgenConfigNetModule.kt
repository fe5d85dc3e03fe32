/*
 * A React Native bridge module that lets JavaScript run Wi-Fi provisioning of a device through
 * BLEConfigurationManager. startConfigurationManager checks the input map, then initializes the
 * manager and hands off to startConfiguration only when the init result is 1001. The original JS
 * callback travels through both steps, and each path ends by invoking it with a map holding
 * "code". A map from a finished configuration run also holds "logList". exitConfigurationManager
 * is a separate call that shuts the manager down.
 */
package com.calsaria.daltelix.module.netconfig.igen

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.draradex.bleconfig.BLEConfigurationManager
import com.draradex.bleconfig.BLEConfigurationResultCallback

class IgenConfigNetModule(reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        // JavaScript reaches this module under this name, for example
        // NativeModules.IGENBleNetConfigManager.
        return "IGENBleNetConfigManager"
    }

    private val context = reactContext

    @ReactMethod
    fun startConfigurationManager(map: ReadableMap, callback: Callback) {
        val wifiSsid = map.getString("wifiSsid")
        val wifiPwd = map.getString("wifiPwd")
        val sn = map.getString("sn")
        // A missing devicePassword becomes "" here, while a missing wifiPwd stays null until
        // startConfiguration turns it into "".
        val devicePassword = map.getString("devicePassword") ?: ""
        log("start:$wifiSsid $sn")
        // For example, {wifiSsid: "", sn: "A1"} returns code -1 and never touches the manager.
        if (wifiSsid.isNullOrEmpty() || sn.isNullOrEmpty()) {
            val result = Arguments.createMap()
            result.putInt("code", -1)
            callback.invoke(result)
            return
        }
        BLEConfigurationManager.initBLEConfigurationManager(
                context,
                "YOUR_APP_KEY",
                object : BLEConfigurationResultCallback {
                    override fun onResult(code: Int) {
                        log("init callback,result:$code")
                        // Any init code other than 1001 goes to JS unchanged and without a
                        // logList. The !! here cannot throw, because the earlier check already
                        // returned for a null SSID or sn.
                        if (code == 1001) {
                            startConfiguration(wifiSsid!!, wifiPwd, sn!!, devicePassword, callback)
                        } else {
                            val callResult = Arguments.createMap()
                            callResult.putInt("code", code)
                            callback.invoke(callResult)
                        }
                    }
                }
        )
    }

    /**
     * This is not a ReactMethod, so JS cannot call it directly. It runs only after a successful
     * init.
     */
    fun startConfiguration(
            ssid: String,
            wifiPwd: String?,
            sn: String,
            devicePassword: String,
            callback: Callback
    ) {
        BLEConfigurationManager.startBLEConfigurationManager(
                context,
                sn,
                ssid,
                wifiPwd ?: "",
                devicePassword,
                object : BLEConfigurationResultCallback {
                    override fun onResult(code: Int) {
                        log("config result: $code")
                        val callResult = Arguments.createMap()
                        val logList = Arguments.createArray()
                        // The logs are read inside the result handler, so they describe the run
                        // that just ended. Each entry becomes a "date: message" string.
                        val logs = BLEConfigurationManager.getLogsOfLastConfiguration()
                        for (log in logs) {
                            logList.pushString("${log.date}: ${log.message}")
                        }
                        callResult.putInt("code", code)
                        callResult.putArray("logList", logList)
                        callback.invoke(callResult)
                    }
                }
        )
    }

    fun log(msg: String) {
        // Every message is logged at error level under this tag.
        Log.e("IgenConfigNetModule", msg)
    }

    @ReactMethod fun exitConfigurationManager() {
        log("exitConfigurationManager")
        BLEConfigurationManager.exitBLEConfigurationManager()
    }
}
