/*
 * Caches the latest scan results, a scanned flag and the last scan time for all screens. From that
 * cache it answers which band a network was seen on. The cache is only as new as the last
 * setScanResultList call, and the band checks never trigger a scan.
 */
package com.draradex.configlib.help;

import android.net.wifi.ScanResult;

import com.draradex.configlib.utils.DateTimeUtil;
import com.draradex.configlib.utils.WiFiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The last Wi-Fi scan, shared by the screens: Android (9 and later) throttles scans, so a new one
 * is made only when the last is old enough.
 */
public class WifiScanHelper {
    private static final WifiScanHelper INSTANCE = new WifiScanHelper();
    /** Seconds between two scans. */
    private static final long SCAN_INTERVAL = 30;

    private long lastScanTime;
    private boolean scanned;
    private List<ScanResult> scanResultList = new ArrayList<>();

    public static WifiScanHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Whether a new scan may be made now.
     */
    public boolean checkIsNeedAndCanScanP() {
        // With lastScanTime still 0 the difference is the whole current time, so the first check
        // allows a scan. After a scan at 1000, a check at 1020 gives 20 and refuses, while one at
        // 1030 allows.
        return DateTimeUtil.getCurrentDateLongNoMills() - lastScanTime >= SCAN_INTERVAL;
    }

    /** @param lastScanTime seconds since the epoch */
    public void setLastScanTime(long lastScanTime) {
        this.lastScanTime = lastScanTime;
    }

    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public List<ScanResult> getScanResultList() {
        return scanResultList;
    }

    public void setScanResultList(List<ScanResult> scanResultList) {
        this.scanResultList = scanResultList;
    }

    /** 1 if the last scan saw ssid on 2.4GHz, 0 if only on other bands, -1 if not seen. */
    public int checkWifiIs24GHz(String ssid) {
        return checkBand(ssid, 2400, 2500);
    }

    /** 1 if the last scan saw ssid on 5GHz, 0 if only on other bands, -1 if not seen. */
    public int checkWifiIs5GHz(String ssid) {
        return checkBand(ssid, 4900, 5900);
    }

    /**
     * Ranges are inclusive and in MHz. The first result that matches ssid inside the range returns
     * 1 at once, while a match outside the range only raises the answer from -1 to 0. So for
     * "Home" seen at 5180 and then at 2437, the 2.4GHz check still returns 1. A null list gives
     * -1.
     */
    private int checkBand(String ssid, int fromMHz, int toMHz) {
        int found = -1;
        if (scanResultList != null) {
            for (ScanResult result : scanResultList) {
                if (WiFiUtil.convertToNoQuotedString(result.SSID).equals(ssid)) {
                    if (result.frequency >= fromMHz && result.frequency <= toMHz) {
                        return 1;
                    }
                    found = 0;
                }
            }
        }
        return found;
    }
}
