/*
 * Maps bits 0 and 1 of the register to a two-option mode: both clear is option 0, and bit 0 alone
 * is option 1. Writing forces one of these two patterns and keeps every other bit of the current
 * value.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.io.Serializable;

public class ChargeWorkMode extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit0= HexConversionUtils.getBitValue(binary, 0);
        boolean bit1= HexConversionUtils.getBitValue(binary, 1);

        String value;
        if (!bit0 && !bit1) {
            value = getOptionRanges().get(0).getValue();
        } else if (bit0 && !bit1) {
            value = getOptionRanges().get(1).getValue();
        } else {
            value = "--";
        }
        getViewValues().add(value);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity optionRange) {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        if (optionRange.getKey() == 0) {
            binary = HexConversionUtils.setBitValue(binary, 0, false);
            binary = HexConversionUtils.setBitValue(binary, 1, false);
        } else {
            binary = HexConversionUtils.setBitValue(binary, 0, true);
            binary = HexConversionUtils.setBitValue(binary, 1, false);
        }
        return HexConversionUtils.binaryToHex_16(binary, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit0= HexConversionUtils.getBitValue(binary, 0);
        boolean bit1= HexConversionUtils.getBitValue(binary, 1);
        if (bit0 && !bit1) {
            return 1;
        }
        // A set bit 1 also lands here, so the selector shows option 0 while the display shows
        // "--".
        return 0;
    }
}
