/*
 * Emitted by RxWifi.observeConnectToWiFi in place of its TimeoutException; the message names the
 * SSID.
 */
package com.draradex.rxnetaction.wifi.exception;

/**
 * The phone did not get onto the wanted network in time.
 */
public class WiFiConnectingException extends RuntimeException {

    public WiFiConnectingException(String ssid) {
        super("not connected to " + ssid);
    }
}
