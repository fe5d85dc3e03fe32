/*
 * One process-wide holder that the configuration screens read, instead of passing the run's
 * settings between them. Values stay until they are overwritten. A new run must therefore call
 * setSystemInfo and setConfigInfo again, or it sees the previous run's settings.
 */
package com.draradex.configlib.help;

import com.draradex.configlib.bean.ConfigParam;

/**
 * The settings of the current configuration run, shared by the configuration screens: the
 * parameters the forms collect, the calling system and the options the app starts the run with.
 */
public class ParamInstance {
    private static final ParamInstance INSTANCE = new ParamInstance();

    private ConfigParam configParam;
    private String systemName;
    private String systemCode;
    /**
     * Defaults to 2 (TCP) until setConfigInfo is called.
     */
    private int configMode = 2;
    /**
     * Starts as the empty string rather than null, so callers can test it before setConfigInfo
     * runs. setConfigInfo still stores whatever it is given, null included.
     */
    private String wifiFrequency = "";
    /**
     * In seconds, and 0 until set. The flags below stay false until setConfigInfo runs.
     */
    private int localVerifyTimeout;
    private boolean needNetVerify;
    private boolean newProcess;
    private boolean singleProcess;
    private boolean atBleCommand;
    private boolean checkFrequency;

    public static ParamInstance getInstance() {
        return INSTANCE;
    }

    public ConfigParam getConfigParam() {
        return configParam;
    }

    public void setConfigParam(ConfigParam configParam) {
        this.configParam = configParam;
    }

    public void setSystemInfo(String systemName, String systemCode) {
        this.systemName = systemName;
        this.systemCode = systemCode;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getSystemCode() {
        return systemCode;
    }

    /**
     * @param configMode         1 UDP, 2 TCP
     * @param wifiFrequency      the bands the logger supports, e.g. "2.4GHz" or "2.4GHz,5GHz"
     * @param localVerifyTimeout seconds the local check after configuration may take
     */
    public void setConfigInfo(int configMode, String wifiFrequency, int localVerifyTimeout, boolean needNetVerify,
                              boolean newProcess, boolean singleProcess, boolean atBleCommand, boolean checkFrequency) {
        // Replaces all eight settings at once, so a caller cannot change one without passing the
        // others again.
        this.configMode = configMode;
        this.wifiFrequency = wifiFrequency;
        this.localVerifyTimeout = localVerifyTimeout;
        this.needNetVerify = needNetVerify;
        this.newProcess = newProcess;
        this.singleProcess = singleProcess;
        this.atBleCommand = atBleCommand;
        this.checkFrequency = checkFrequency;
    }

    public int getConfigMode() {
        return configMode;
    }

    public String getWifiFrequency() {
        return wifiFrequency;
    }

    public int getLocalVerifyTimeout() {
        return localVerifyTimeout;
    }

    public boolean isNeedNetVerify() {
        return needNetVerify;
    }

    public boolean isNewProcess() {
        return newProcess;
    }

    public boolean isSingleProcess() {
        return singleProcess;
    }

    public boolean isAtBleCommand() {
        return atBleCommand;
    }

    public boolean isCheckFrequency() {
        return checkFrequency;
    }
}
