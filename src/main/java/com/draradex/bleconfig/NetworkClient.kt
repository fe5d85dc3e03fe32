/*
 * Reads the current Wi-Fi network name from WifiManager's connection info. A missing service,
 * missing connection info or the platform's unknown marker all become an empty string.
 */
package com.draradex.bleconfig

import android.content.Context
import android.net.wifi.WifiManager

object NetworkClient {
    /**
     * Name of the Wi-Fi the phone is on, without quotes; "" when unknown.
     */
    fun getWifiName(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val ssid = wifiManager?.connectionInfo?.ssid ?: return ""
        if (ssid == WifiManager.UNKNOWN_SSID) return ""
        return ssid.removeSurrounding("\"")
    }
}
