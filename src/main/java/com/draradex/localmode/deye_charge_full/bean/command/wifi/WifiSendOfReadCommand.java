/*
 * Builds the read frame once from the serial number, function code and range, wraps it in the
 * logger envelope and returns it from toString. The getters give back the inputs.
 */
package com.draradex.localmode.deye_charge_full.bean.command.wifi;

import com.draradex.localmode.deye_charge_full.bean.command.base.SendInstructions;
import com.draradex.localmode.deye_charge_full.util.CommandUtils;

/**
 * Register read over Wi-Fi: the Modbus frame in the envelope of the logger with this serial
 * number, as hex text.
 */
public class WifiSendOfReadCommand extends SendInstructions {

    private final String deviceSN;
    private final String functionCode;
    private final String frame;

    public WifiSendOfReadCommand(String deviceSN, String functionCode, String startAddress, String endAddress) {
        super(startAddress, endAddress);
        this.deviceSN = deviceSN;
        this.functionCode = functionCode;
        // The function code is used as given, unlike the BLE read, which always uses 03; each
        // construction also takes the next shared sequence number.
        frame = LoggerFrame.wrap(deviceSN, CommandUtils.withCrc(SLAVE_ADDRESS + functionCode + startAddress + getQuantityHEX()));
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    @Override
    public String toString() {
        return frame;
    }
}
