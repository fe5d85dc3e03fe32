/*
 * Holds one shared serial number for the whole process. It starts null, is set once the logger is
 * known, and is read each time a Wi-Fi read or write command is built.
 */
package com.draradex.localmode.deye_5412_full.bean;

/**
 * The logger of the running session; Wi-Fi commands carry its serial number.
 */
public final class DeviceEntity {

    private static final DeviceEntity INSTANCE = new DeviceEntity();

    private String deviceSN;

    private DeviceEntity() {
    }

    public static DeviceEntity getInstance() {
        return INSTANCE;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }
}
