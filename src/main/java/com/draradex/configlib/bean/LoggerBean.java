/*
 * Holds one configuration log row as plain fields. WiFiLoggerHelper.addLog fills a new bean from
 * the shared WiFiLoggerDataInstance and LoggerDao.insert stores it, while
 * LoggerDao.getRecordWithLimit builds beans back from the table. The bean checks nothing, so any
 * field may be null or zero. Null text fields are stored as SQL NULL and come back as null.
 */
package com.draradex.configlib.bean;

/**
 * One row of the configuration log: an event code with its level and message, the time, and the
 * logger and phone details known when it was written. WifiLogModule hands the fields to JS.
 */
public class LoggerBean {
    /**
     * Row id assigned by the table's AUTOINCREMENT key. It stays 0 on a bean that has not been
     * read back, and insert never writes it, so setting it before an insert has no effect.
     */
    private int id;
    private int code;
    private int level;
    private String msg;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis when addLog builds the
     * row.
     */
    private long time;
    /**
     * This field and the ones below are copied from WiFiLoggerDataInstance when the row is
     * written. A row therefore keeps the values of that moment, even if the shared details change
     * later.
     */
    private String deviceSn;
    private String deviceType;
    private String deviceModel;
    private String deviceHardwareVersion;
    private String firmwareVersion;
    private String uid;
    private String appMarket;
    private String routerMac;
    private String routerSSID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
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
