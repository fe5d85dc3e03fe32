/*
 * Gives the manager the phone's current Wi-Fi name, which decides onLoggerNetwork; isReady just
 * ANDs the two flags that prepare() sets.
 */
package com.draradex.apconfig

import android.content.Context
import android.net.wifi.WifiManager

/**
 * The phone's side of the link to the logger.
 */
object ConfigStateHolder {
    /**
     * The SSID the phone is on, without quotes; "" if none or unknown.
     */
    @Suppress("DEPRECATION")
    fun getCurrentSsid(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val ssid = wifiManager?.connectionInfo?.ssid ?: return ""
        if (ssid == WifiManager.UNKNOWN_SSID || ssid == "<unknown ssid>") {
            return ""
        }
        // Android reports a UTF-8 SSID in double quotes. removeSurrounding strips only a matching
        // pair, so a quoted Home becomes Home and an unquoted name stays as it is.
        return ssid.removeSurrounding("\"")
    }

    /**
     * Whether the phone is on the logger's network and the link to it is open.
     */
    fun isReady(onLoggerNetwork: Boolean, linkOpen: Boolean): Boolean = onLoggerNetwork && linkOpen
}
