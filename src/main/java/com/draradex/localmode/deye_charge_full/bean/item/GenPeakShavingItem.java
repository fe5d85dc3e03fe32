/*
 * Reads a two-option setting from bits 2 and 3. Bit 3 marks the value as valid, and bit 2 then
 * picks option 1 when set or option 0 when clear; when bit 3 is clear the display shows "--".
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.io.Serializable;

public class GenPeakShavingItem extends BaseItemEntity implements Serializable {


    @Override
    protected void parsingSingleChoiceValues() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit2= HexConversionUtils.getBitValue(binary, 2);
        boolean bit3= HexConversionUtils.getBitValue(binary, 3);

        String value;
        if (bit2 && bit3) {
            value = getOptionRanges().get(1).getValue();
        } else if (!bit2 && bit3) {
            value = getOptionRanges().get(0).getValue();
        } else {
            value = "--";
        }
        getViewValues().add(value);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity optionRange) {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // Every write sets bit 3, and bit 2 follows the key: key 0 clears it and any other key
        // sets it. So from a register with both bits clear, key 1 leaves both set, which reads
        // back as option 1.
        binary = HexConversionUtils.setBitValue(binary, 3, true);
        binary = HexConversionUtils.setBitValue(binary, 2, optionRange.getKey()!=0);
        return HexConversionUtils.binaryToHex_16(binary, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit2= HexConversionUtils.getBitValue(binary, 2);
        boolean bit3= HexConversionUtils.getBitValue(binary, 3);
        if (bit2 && bit3) {
            return 1;
        }
        // Both option 0 and the invalid state with bit 3 clear end here, so an invalid value
        // preselects option 0.
        return 0;
    }
}
