/*
 * Takes the whole BLE reply as the Modbus frame, with no envelope to strip, and lets the base
 * class split it into register values.
 */
package com.draradex.localmode.deye_5408_full.bean.command.BLE;

import com.draradex.localmode.deye_5408_full.bean.command.base.ReceiveReadInstructions;

/**
 * Reply to a BLE register read: the hex text of the Modbus reply frame.
 */
public class BLEReplyOfReadCommand extends ReceiveReadInstructions {

    public BLEReplyOfReadCommand(String reply) {
        setModbusFrame(reply);
    }
}
