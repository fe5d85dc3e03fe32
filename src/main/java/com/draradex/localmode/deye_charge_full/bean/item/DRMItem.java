/*
 * Reads a two-option setting from bits 12 and 13. Bit 13 must be set for a valid value; bit 12
 * then picks option 1 when set or option 0 when clear.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

/**
 * 同GenPeakShavingItem
 */
public class DRMItem extends BaseItemEntity {


    @Override
    protected void parsingSingleChoiceValues() {

        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit12 = HexConversionUtils.getBitValue(binary, 12);
        boolean bit13 = HexConversionUtils.getBitValue(binary, 13);

        String value;
        if (bit12 && bit13) {
            value = getOptionRanges().get(1).getValue();
        } else if (!bit12 && bit13) {
            value = getOptionRanges().get(0).getValue();
        } else {
            value = "--";
        }
        getViewValues().add(value);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity optionRange) {

        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // Writing always sets bit 13 first, so a register that showed "--" becomes valid once any
        // choice is saved.
        binary = HexConversionUtils.setBitValue(binary, 13, true);
        binary = HexConversionUtils.setBitValue(binary, 12, optionRange.getKey()!=0);
        return HexConversionUtils.binaryToHex_16(binary, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {

        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit12 = HexConversionUtils.getBitValue(binary, 12);
        boolean bit13 = HexConversionUtils.getBitValue(binary, 13);
        if (bit12 && bit13) {
            return 1;
        }
        // Covers both option 0 and the case where bit 13 is clear, so an invalid value preselects
        // option 0.
        return 0;
    }
}
