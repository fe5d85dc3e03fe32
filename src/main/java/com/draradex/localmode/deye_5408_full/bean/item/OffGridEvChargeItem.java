/*
 * Turns one bit of the register into a two-way choice and back. Reading uses bit 0 as index 0 or 1
 * into the option list and appends that option's localized text to the view values. Writing
 * rebuilds the whole register hex with only bit 0 changed, so the other 15 bits keep their current
 * values.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

/**
 * desc   : 离网
 */
public class OffGridEvChargeItem extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(byte_16_bin, 0);
        // A clear bit picks the first option and a set bit picks the second, so getOptionRanges()
        // needs at least two entries.
        int viewIndex=bitValue?1:0;
        String viewValue = getOptionRanges().get(viewIndex).getValue();
        getViewValues().add(viewValue);
    }
    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity entity) {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // Key 0 clears the bit and any other key sets it.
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
