/*
 * Reports the phone's IPv4 address on Wi-Fi, finds the network interface that holds a given
 * address, and works out a broadcast address. The broadcast address comes from a system-property
 * override if set, then from the DHCP lease, then falls back to the limited broadcast. toAddress
 * turns the WifiManager ints into dotted text.
 */
package com.draradex.bleconfig

import android.content.Context
import android.net.wifi.WifiManager
import java.net.InetAddress
import java.net.NetworkInterface

object NetworkUtils {
    /**
     * The phone's address on the Wi-Fi, or null when it has none.
     */
    fun getLocalIpAddress(context: Context): String? {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val ip = wifiManager?.connectionInfo?.ipAddress ?: 0
        // Zero stands for no assigned address, and it is also the fallback when WifiManager is
        // missing.
        return if (ip == 0) null else toAddress(ip)
    }

    fun getNetworkInterface(ipAddress: String?): NetworkInterface? =
        if (ipAddress.isNullOrEmpty()) null
        else try {
            NetworkInterface.getByInetAddress(InetAddress.getByName(ipAddress))
        } catch (e: Exception) {
            null
        }

    /**
     * The system property "bleconfig.broadcastAddress" if set; else the Wi-Fi's broadcast
     * address from its DHCP lease; else 255.255.255.255.
     */
    fun getBroadcastAddress(context: Context?): String {
        val setting = System.getProperty("bleconfig.broadcastAddress")
        if (!setting.isNullOrEmpty()) return setting
        val wifiManager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val dhcp = wifiManager?.dhcpInfo
        if (dhcp == null || dhcp.ipAddress == 0) return "255.255.255.255"
        return toAddress((dhcp.ipAddress and dhcp.netmask) or dhcp.netmask.inv())
    }

    /** The int of WifiInfo/DhcpInfo holds the first octet in its low byte. */
    private fun toAddress(ip: Int): String =
        "${ip and 0xFF}.${ip shr 8 and 0xFF}.${ip shr 16 and 0xFF}.${ip shr 24 and 0xFF}"
}
