/*
 * Uses bit 1 of the register as a two-option choice: clear shows option 0 and set shows option 1,
 * and the selected index follows the same rule. Writing changes only bit 1 of the current register
 * value.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.io.Serializable;

public class EquipmentMode extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(binary, 1);
        int index = bitValue ? 1 : 0;
        String values = getOptionRanges().get(index).getValue();
        getViewValues().add(values);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity optionRange) {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // A nonzero key sets bit 1, so keys greater than 1 also read back as option 1.
        String setBinary = HexConversionUtils.setBitValue(binary, 1, optionRange.getKey()!=0);
        return HexConversionUtils.binaryToHex_16(setBinary, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(binary, 1);
        return bitValue?1:0;
    }
}
