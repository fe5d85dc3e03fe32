/*
 * Unpacks the logger envelope of a write reply, throwing on a bad one, and keeps the logger serial
 * and the inner Modbus frame as they came, without splitting the frame into values.
 */
package com.draradex.localmode.deye_charge_full.bean.command.wifi;

/**
 * Reply of the logger to a Wi-Fi register write.
 */
public class WifiReplyOfWriteCommand {

    private final long loggerSerial;
    private final String modbusFrame;

    /**
     * @throws IllegalArgumentException when the text is no sound reply envelope
     */
    public WifiReplyOfWriteCommand(String reply) {
        LoggerFrame frame = new LoggerFrame(reply);
        loggerSerial = frame.getLoggerSerial();
        modbusFrame = frame.getModbusFrame();
    }

    public long getLoggerSerial() {
        return loggerSerial;
    }

    public String getModbusFrame() {
        return modbusFrame;
    }
}
