/*
 * Holds a read reply's frame and splits it into 4-digit register values once, when a subclass sets
 * the frame; until then both are empty.
 */
package com.draradex.localmode.deye_5408_full.bean.command.base;

/**
 * A reply to a register read: the Modbus frame (slave, function 03, byte count, values, CRC)
 * as hex text, with one 4-digit value per register from the start address on.
 */
public abstract class ReceiveReadInstructions {

    private String modbusFrame = "";
    private String[] values = new String[0];

    protected void setModbusFrame(String frame) {
        modbusFrame = frame.toUpperCase();
        // A frame under 6 digits has no byte count, so no values are taken; non-hex count digits
        // throw NumberFormatException.
        int byteCount = modbusFrame.length() >= 6 ? Integer.parseInt(modbusFrame.substring(4, 6), 16) : 0;
        // Only the values the frame really holds, whatever its byte count says.
        int count = Math.max(0, Math.min(byteCount * 2, modbusFrame.length() - 10)) / 4;
        values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = modbusFrame.substring(6 + i * 4, 10 + i * 4);
        }
    }

    public String getModbusFrame() {
        return modbusFrame;
    }

    public String[] getValues() {
        return values;
    }
}
