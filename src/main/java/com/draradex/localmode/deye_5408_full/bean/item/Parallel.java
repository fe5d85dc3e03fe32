/*
 * Reads and writes a choice held in bit 0 of one register. All three methods read the current
 * register hex first. Display and the key-index lookup both map a clear bit to index 0 and a set
 * bit to index 1. The write path changes only bit 0 and returns the full register hex.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

/**
 * Single choice stored in bit 0 of the register.
 */
public class Parallel extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(byte_16_bin, 0);
        int viewIndex=bitValue?1:0;
        // The bit value is used directly as a list index, so the option list must have a second
        // entry for the set case.
        String viewValue = getOptionRanges().get(viewIndex).getValue();
        getViewValues().add(viewValue);
    }
    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity entity) {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // A nonzero key sets bit 0 and key 0 clears it, so key 1 gives a register that reads back
        // as index 1.
        String byte_16_bin_new = HexConversionUtils.setBitValue(byte_16_bin, 0, entity.getKey() != 0);
        return HexConversionUtils.binaryToHex_16(byte_16_bin_new, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(byte_16_bin, 0);
        return bitValue ? 1 : 0;
    }
}
