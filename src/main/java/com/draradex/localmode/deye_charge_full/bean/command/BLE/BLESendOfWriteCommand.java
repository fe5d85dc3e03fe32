/*
 * Builds the write frame once from the range and the value text and returns it from toString, with
 * no envelope around it.
 */
package com.draradex.localmode.deye_charge_full.bean.command.BLE;

import com.draradex.localmode.deye_charge_full.bean.command.base.SendInstructions;
import com.draradex.localmode.deye_charge_full.util.CommandUtils;

/**
 * Register write over BLE: the Modbus frame (function 0x10) as hex text.
 */
public class BLESendOfWriteCommand extends SendInstructions {

    private final String frame;

    /**
     * @param value 4 hex digits per register of the range
     */
    public BLESendOfWriteCommand(String startAddress, String endAddress, String value) {
        super(startAddress, endAddress);
        // Built once, so each write needs a new command.
        frame = CommandUtils.withCrc(getWriteFrame(value));
    }

    @Override
    public String toString() {
        return frame;
    }
}
