/*
 * Treats bit 8 of the register as a two-way choice: clear picks option 0 and set picks option 1.
 * Display, the selected index and writing all use that same bit, and writing keeps the rest of the
 * current value.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.io.Serializable;

public class CommunicationMode extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(binary, 8);
        int index = bitValue ? 1 : 0;
        String values = getOptionRanges().get(index).getValue();
        getViewValues().add(values);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity optionRange) {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // Any nonzero key sets bit 8, so keys 1 and 2 both produce the same register value.
        String setBinary = HexConversionUtils.setBitValue(binary, 8, optionRange.getKey()!=0);
        return HexConversionUtils.binaryToHex_16(setBinary, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(binary, 8);
        return bitValue?1:0;
    }
}
