/*
 * Reads and writes a two-way choice in a single register bit. The bit number comes from getBit(),
 * so display, write and key-index lookup all use the same bit. Writing changes only that bit and
 * leaves the rest of the register as read.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

/**
 * Single choice stored in bit 0 of the register.
 */
public class TimeOfUseItem extends BaseItemEntity implements Serializable {

    /**
     * Bit position shared by all three methods; getBit() is final, so subclasses cannot point them
     * at a different bit.
     */
    private static final int BIT = 0;

    @Override
    protected void parsingSingleChoiceValues() {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(byte_16_bin, getBit());
        int viewIndex = bitValue ? 1 : 0;
        String viewValue = getOptionRanges().get(viewIndex).getValue();
        getViewValues().add(viewValue);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity entity) {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // A nonzero key sets the bit and key 0 clears it.
        String byte_16_bin_new = HexConversionUtils.setBitValue(byte_16_bin, getBit(), entity.getKey() != 0);
        return HexConversionUtils.binaryToHex_16(byte_16_bin_new, false);
    }

    protected final int getBit() {
        return BIT;
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(byte_16_bin, getBit());
        // Gives the same index that parsingSingleChoiceValues uses for display.
        return bitValue ? 1 : 0;
    }
}
