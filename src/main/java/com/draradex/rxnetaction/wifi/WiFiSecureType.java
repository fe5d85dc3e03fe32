/*
 * Selects which key fields RxWifi.configurationOf fills when joining a network.
 */
package com.draradex.rxnetaction.wifi;

/**
 * The security of a Wi-Fi network to join.
 */
public enum WiFiSecureType {
    OPEN,
    WEP,
    WPA
}
