/*
 * Maps the two low bits of the register to four options, read as a two-bit number with bit 0 as
 * the low bit: neither set is option 0, bit 0 alone is option 1, bit 1 alone is option 2, and both
 * set is option 3. Writing sets both bits from the chosen key and keeps the other bits of the
 * current value.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

public class FWItem extends BaseItemEntity {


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
        } else if (!bit0 && bit1){
            value = getOptionRanges().get(2).getValue();
        }
        else if (bit0 && bit1){
            value = getOptionRanges().get(3).getValue();
        }else {
            value = "--";
        }
        getViewValues().add(value);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity optionRange) {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // Keys 0, 1 and 2 each select their own pattern. Any other key, including a negative one,
        // falls through to both bits set.
        if (optionRange.getKey() == 0) {
            binary = HexConversionUtils.setBitValue(binary, 0, false);
            binary = HexConversionUtils.setBitValue(binary, 1, false);
        } else if (optionRange.getKey() == 1){
            binary = HexConversionUtils.setBitValue(binary, 0, true);
            binary = HexConversionUtils.setBitValue(binary, 1, false);
        } else if (optionRange.getKey() == 2) {
            binary = HexConversionUtils.setBitValue(binary, 0, false);
            binary = HexConversionUtils.setBitValue(binary, 1, true);
        } else {
            binary = HexConversionUtils.setBitValue(binary, 0, true);
            binary = HexConversionUtils.setBitValue(binary, 1, true);
        }
        return HexConversionUtils.binaryToHex_16(binary, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit0= HexConversionUtils.getBitValue(binary, 0);
        boolean bit1= HexConversionUtils.getBitValue(binary, 1);
        // The checks run from both bits set downward. For example, bit 0 set with bit 1 clear
        // fails the first two tests and returns 1.
        if (bit0 && bit1) {
            return 3;
        }if (!bit0 && bit1) {
            return 2;
        }if (bit0 && !bit1) {
            return 1;
        }
        return 0;
    }
}
