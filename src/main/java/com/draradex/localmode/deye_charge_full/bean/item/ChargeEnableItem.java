/*
 * Presents one register bit as an on/off choice, with the bit position taken from the first
 * register's bitIndex. A clear bit picks option 0 and a set bit picks option 1. Writing rewrites
 * only that bit of the current register value.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.io.Serializable;

public class ChargeEnableItem extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        int bit = getRegisters().get(0).getBitIndex();
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean value = HexConversionUtils.getBitValue(binary, bit);
        int index = value ? 1 : 0;
        String values = getOptionRanges().get(index).getValue();
        getViewValues().add(values);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity optionRange) {
        int bit = getRegisters().get(0).getBitIndex();
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // Any nonzero key sets the bit, so a key of 2 acts like 1. The other bits are copied from
        // the current register value, so that value must be read before writing.
        String setBinary = HexConversionUtils.setBitValue(binary, bit, optionRange.getKey()!=0);
        return HexConversionUtils.binaryToHex_16(setBinary, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        int bit = getRegisters().get(0).getBitIndex();
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(binary, bit);
        return bitValue?1:0;
    }
}
