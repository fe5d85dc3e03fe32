/*
 * Adds the gateway's serial number and its local communication mode to the common code and
 * message, both kept as strings.
 */
package com.torvonix.okhttp.retBean;

/**
 * The gateway's configuration from the server: how the app talks to it locally.
 */
public class GatewayConfigInfoRetBean extends BaseRetBean {
    private String deviceSn;
    /**
     * -1 no local mode, 1 over the logger's Wi-Fi, other values over BLE.
     */
    private String localCommMode;

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    /**
     * Returned as a string, so a caller compares it as text or parses it, as
     * StringUtil.getIntValue does.
     */
    public String getLocalCommMode() {
        return localCommMode;
    }

    public void setLocalCommMode(String localCommMode) {
        this.localCommMode = localCommMode;
    }
}
