/*
 * Holds one process-wide set of session settings in an eagerly created singleton, so every caller
 * of getInstance shares and sees the same device name, release flag and channel; the channel can
 * only be written here and is read back only through isBLE.
 */
package com.draradex.localmode.deye_5408_full.config;

/**
 * Settings of the running local-mode session, taken from the intent that opened it.
 */
public final class GlobalConfig {

    private static final GlobalConfig INSTANCE = new GlobalConfig();

    private String deviceName;
    /**
     * Starts true, so a session that never calls setNeedRelease reports true.
     */
    private boolean needRelease = true;
    private String communicateChannel;

    private GlobalConfig() {
    }

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isNeedRelease() {
        return needRelease;
    }

    public void setNeedRelease(boolean needRelease) {
        this.needRelease = needRelease;
    }

    public void setCommunicateChannel(String communicateChannel) {
        this.communicateChannel = communicateChannel;
    }

    /**
     * "ble" talks to the logger over BLE; anything else, null included, over Wi-Fi.
     */
    public boolean isBLE() {
        return "ble".equals(communicateChannel);
    }
}
