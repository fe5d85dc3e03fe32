/*
 * Unpacks the logger envelope first, which throws on a bad one. It then splits the inner Modbus
 * frame into register values and keeps the logger serial.
 */
package com.draradex.localmode.deye_charge_full.bean.command.wifi;

import com.draradex.localmode.deye_charge_full.bean.command.base.ReceiveReadInstructions;

/**
 * Reply of the logger to a Wi-Fi register read.
 */
public class WifiReplyOfReadCommand extends ReceiveReadInstructions {

    private final long loggerSerial;

    /**
     * @throws IllegalArgumentException when the text is no sound reply envelope
     */
    public WifiReplyOfReadCommand(String reply) {
        LoggerFrame frame = new LoggerFrame(reply);
        loggerSerial = frame.getLoggerSerial();
        setModbusFrame(frame.getModbusFrame());
    }

    public long getLoggerSerial() {
        return loggerSerial;
    }
}
