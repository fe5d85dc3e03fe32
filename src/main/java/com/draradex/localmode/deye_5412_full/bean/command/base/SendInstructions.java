/*
 * Base of the outgoing commands. It keeps the first and last register address as hex text and
 * works out the numeric bounds and the register count from them on every call, while subclasses
 * build the frame.
 */
package com.draradex.localmode.deye_5412_full.bean.command.base;

import com.draradex.localmode.deye_5412_full.util.HexConversionUtils;

/**
 * A command for an inclusive register range; {@link #toString()} is the frame as hex text.
 */
public abstract class SendInstructions {

    /**
     * Address of the inverter behind the logger in every Modbus frame.
     */
    protected static final String SLAVE_ADDRESS = "01";

    private final String startAddressHEX;
    private final String endAddressHEX;

    protected SendInstructions(String startAddressHEX, String endAddressHEX) {
        this.startAddressHEX = startAddressHEX;
        this.endAddressHEX = endAddressHEX;
    }

    public int getStartAddress() {
        // Only the last four digits count, and an empty address reads as 0.
        return HexConversionUtils.hexToDec_U16(startAddressHEX);
    }

    public int getEndAddress() {
        return HexConversionUtils.hexToDec_U16(endAddressHEX);
    }

    /**
     * Register count as 4 hex digits: 001B to 001E gives "0004".
     */
    protected String getQuantityHEX() {
        // The range includes both ends, hence the +1: equal start and end addresses give "0001".
        return HexConversionUtils.decToHex_U16(getEndAddress() - getStartAddress() + 1);
    }

    @Override
    public abstract String toString();
}
