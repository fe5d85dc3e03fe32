/*
 * Builds the write frame from the range and the value, wraps it in the logger envelope for this
 * serial number and returns it from toString.
 */
package com.draradex.localmode.deye_charge_full.bean.command.wifi;

import com.draradex.localmode.deye_charge_full.bean.command.base.SendInstructions;
import com.draradex.localmode.deye_charge_full.util.CommandUtils;

/**
 * Register write over Wi-Fi: the Modbus frame (function 0x10) in the envelope of the logger with
 * this serial number, as hex text.
 */
public class WifiSendOfWriteCommand extends SendInstructions {

    private final String deviceSN;
    private final String functionCode;
    private final String frame;

    /**
     * @param value 4 hex digits per register of the range
     */
    public WifiSendOfWriteCommand(String deviceSN, String functionCode, String startAddress, String endAddress, String value) {
        super(startAddress, endAddress);
        this.deviceSN = deviceSN;
        this.functionCode = functionCode;
        // The frame always carries function 10 from getWriteFrame; each construction takes the
        // next shared sequence number.
        frame = LoggerFrame.wrap(deviceSN, CommandUtils.withCrc(getWriteFrame(value)));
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
