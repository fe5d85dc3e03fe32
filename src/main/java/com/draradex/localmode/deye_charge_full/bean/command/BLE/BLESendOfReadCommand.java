/*
 * Builds the read frame once in the constructor and returns it from toString.
 */
package com.draradex.localmode.deye_charge_full.bean.command.BLE;

import com.draradex.localmode.deye_charge_full.bean.command.base.SendInstructions;
import com.draradex.localmode.deye_charge_full.util.CommandUtils;

/**
 * Register read over BLE: the Modbus frame (function 03) as hex text.
 */
public class BLESendOfReadCommand extends SendInstructions {

    private final String frame;

    public BLESendOfReadCommand(String startAddress, String endAddress) {
        super(startAddress, endAddress);
        // Example: start "001B" to end "001E" gives "0103001B0004" before withCrc adds the CRC.
        frame = CommandUtils.withCrc(SLAVE_ADDRESS + "03" + startAddress + getQuantityHEX());
    }

    @Override
    public String toString() {
        return frame;
    }
}
