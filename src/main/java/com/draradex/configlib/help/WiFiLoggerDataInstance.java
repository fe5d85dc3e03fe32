/*
 * Process-wide store of the device and router details that WiFiLoggerHelper.addLog copies into
 * each log row at write time. Setting a value affects only rows written afterwards. This class
 * never clears its values, so details from an earlier run stay until overwritten, and unset ones
 * are written as NULL.
 */
package com.draradex.configlib.help;

/**
 * The logger and network details of the current run, written into every configuration log row.
 */
public class WiFiLoggerDataInstance {
    private static final WiFiLoggerDataInstance INSTANCE = new WiFiLoggerDataInstance();

    private String deviceType;
    private String deviceModel;
    private String deviceHardwareVersion;
    private String firmwareVersion;
    /**
     * Each field starts null. The setters accept any value, including null, with no checks.
     */
    private String deviceSn;
    private String uid;
    private String appMarket;
    /**
     * routerMac and routerSSID describe the router rather than the logger, and are kept apart from
     * the logger's fields above.
     */
    private String routerMac;
    private String routerSSID;

    public static WiFiLoggerDataInstance getInstance() {
        return INSTANCE;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceHardwareVersion() {
        return deviceHardwareVersion;
    }

    public void setDeviceHardwareVersion(String deviceHardwareVersion) {
        this.deviceHardwareVersion = deviceHardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppMarket() {
        return appMarket;
    }

    public void setAppMarket(String appMarket) {
        this.appMarket = appMarket;
    }

    public String getRouterMac() {
        return routerMac;
    }

    public void setRouterMac(String routerMac) {
        this.routerMac = routerMac;
    }

    public String getRouterSSID() {
        return routerSSID;
    }

    public void setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
    }
}
