/*
 * Exposes bit 0 of the register as a two-option choice, with the bit number fixed in BIT and
 * returned by getBit. Display, the selected index and write-back all read that bit from the
 * current register value, so they agree: clear means option 0 and set means option 1.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.io.Serializable;

public class EnergyPatternItem extends BaseItemEntity implements Serializable {

    private final static int BIT = 0;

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
        // Every key other than 0 sets the bit. The remaining bits are copied from the last value
        // read.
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
