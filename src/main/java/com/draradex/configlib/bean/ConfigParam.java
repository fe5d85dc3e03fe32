/*
 * Holds the parameters of one configuration run in plain fields with getters and setters. The
 * forms fill it through ApModeWiFiFormDataActivity's builder and store it in ParamInstance, and
 * the configuring screens read it from there.
 */
package com.draradex.configlib.bean;

import com.draradex.rxnetaction.wifi.WiFiSecureType;

/**
 * What one configuration run needs: the logger (serial, hotspot), the router it is to join
 * (SSID, password, security) and how the run was started.
 */
public class ConfigParam {
    private String loggerSn;
    /**
     * The logger's hotspot name; the forms derive it from the serial number when the intent has
     * none.
     */
    private String loggerSSID;
    private String routerSSID;
    /**
     * Empty or null means an open network: the builder then sets OPEN, NONE and
     * WiFiSecureType.OPEN.
     */
    private String routerPwd;
    /** Authentication part of an EncryptionWayType name, e.g. "WPA2PSK". */
    private String routerAuth;
    /** Cipher part of an EncryptionWayType name, e.g. "AES". */
    private String routerEncrypt;
    /**
     * Set by the builder to OPEN or WPA, matching routerAuth and routerEncrypt.
     */
    private WiFiSecureType routerSecureType;
    /**
     * Set from the intent or fixed by a form, for example "smartlink" or "growatt".
     */
    private String configType;
    /**
     * Defaults to 2, the same default the forms use for the configMode extra.
     */
    private int configMode = 2;
    /**
     * Stays null unless it is set; the forms always pass a non-null value, "" when the extra is
     * missing.
     */
    private String loggerFrequencyBrand;

    public String getLoggerSn() {
        return loggerSn;
    }

    public void setLoggerSn(String loggerSn) {
        this.loggerSn = loggerSn;
    }

    public String getLoggerSSID() {
        return loggerSSID;
    }

    public void setLoggerSSID(String loggerSSID) {
        this.loggerSSID = loggerSSID;
    }

    public String getRouterSSID() {
        return routerSSID;
    }

    public void setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
    }

    public String getRouterPwd() {
        return routerPwd;
    }

    public void setRouterPwd(String routerPwd) {
        this.routerPwd = routerPwd;
    }

    public String getRouterAuth() {
        return routerAuth;
    }

    public void setRouterAuth(String routerAuth) {
        this.routerAuth = routerAuth;
    }

    public String getRouterEncrypt() {
        return routerEncrypt;
    }

    public void setRouterEncrypt(String routerEncrypt) {
        this.routerEncrypt = routerEncrypt;
    }

    public WiFiSecureType getRouterSecureType() {
        return routerSecureType;
    }

    public void setRouterSecureType(WiFiSecureType routerSecureType) {
        this.routerSecureType = routerSecureType;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public int getConfigMode() {
        return configMode;
    }

    public void setConfigMode(int configMode) {
        this.configMode = configMode;
    }

    public String getLoggerFrequencyBrand() {
        return loggerFrequencyBrand;
    }

    public void setLoggerFrequencyBrand(String loggerFrequencyBrand) {
        this.loggerFrequencyBrand = loggerFrequencyBrand;
    }
}
