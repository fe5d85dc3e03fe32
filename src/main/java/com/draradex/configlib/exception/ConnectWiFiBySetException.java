/*
 * Unchecked error carrying both network names. ConnectWiFiBySetRetryTf treats it as "not yet
 * connected" and checks again.
 */
package com.draradex.configlib.exception;

/**
 * Back from the Wi-Fi settings, the phone is on another network than the one wanted.
 */
public class ConnectWiFiBySetException extends RuntimeException {
    private final String currentSSID;
    private final String wantedSSID;

    public ConnectWiFiBySetException(String currentSSID, String wantedSSID) {
        // For current "Home" and wanted "Logger" the message reads "connected to Home, not
        // Logger". A null name prints as null.
        super("connected to " + currentSSID + ", not " + wantedSSID);
        this.currentSSID = currentSSID;
        this.wantedSSID = wantedSSID;
    }

    public String getCurrentSSID() {
        return currentSSID;
    }

    public String getWantedSSID() {
        return wantedSSID;
    }
}
