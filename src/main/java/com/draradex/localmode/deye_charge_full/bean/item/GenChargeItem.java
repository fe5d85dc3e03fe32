/*
 * Presents bit 1 of the register, fixed in BIT, as a two-option choice: clear is option 0 and set
 * is option 1, for both display and preselection. Writing replaces only that bit in the current
 * register value.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.io.Serializable;

/**
 * 同ChargeEnableItem
 */
public class GenChargeItem extends BaseItemEntity implements Serializable {

    private final static int BIT = 1;

    @Override
    protected void parsingSingleChoiceValues() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(binary, BIT);
        int index = bitValue ? 1 : 0;
        String values = getOptionRanges().get(index).getValue();
        getViewValues().add(values);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity optionRange) {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // Every nonzero key sets the bit. The other bits come from the last value read, so an
        // outdated read would write those old bits back.
        String setBinary = HexConversionUtils.setBitValue(binary, BIT, optionRange.getKey()!=0);
        return HexConversionUtils.binaryToHex_16(setBinary, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(binary, BIT);
        return bitValue?1:0;
    }

    protected final int getBit() {
        return BIT;
    }
}
