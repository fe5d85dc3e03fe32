/*
 * Maps the four combinations of bits 0 and 1 in one register value to four options, for display,
 * preselection and writing, so the option list needs four entries. Writing starts from the current
 * register value and changes only these two bits.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

public class FWItem extends BaseItemEntity {

    @Override
    protected void parsingSingleChoiceValues() {
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit0 = HexConversionUtils.getBitValue(hexToBinary, 0);
        boolean bit1 = HexConversionUtils.getBitValue(hexToBinary, 1);
        String value;
        // Both bits clear gives option 0, only bit 0 gives 1, only bit 1 gives 2 and both set
        // gives 3. The !bit0 test alone is enough for option 2 because the earlier branches
        // already handled bit 1 being clear.
        if (!bit0 && !bit1) {
            value = getOptionRanges().get(0).getValue();
        } else if (bit0 && !bit1) {
            value = getOptionRanges().get(1).getValue();
        } else if (!bit0) {
            value = getOptionRanges().get(2).getValue();
        } else if (bit0 && bit1) {
            value = getOptionRanges().get(3).getValue();
        } else {
            value = "--";
        }
        getViewValues().add(value);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity rangeEntity) {
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        if (rangeEntity.getKey() == 0) {
            hexToBinary = HexConversionUtils.setBitValue(hexToBinary, 0, false);
            hexToBinary = HexConversionUtils.setBitValue(hexToBinary, 1, false);
        } else if (rangeEntity.getKey() == 1) {
            hexToBinary = HexConversionUtils.setBitValue(hexToBinary, 0, true);
            hexToBinary = HexConversionUtils.setBitValue(hexToBinary, 1, false);
        } else if (rangeEntity.getKey() == 2) {
            hexToBinary = HexConversionUtils.setBitValue(hexToBinary, 0, false);
            hexToBinary = HexConversionUtils.setBitValue(hexToBinary, 1, true);
        } else {
            hexToBinary = HexConversionUtils.setBitValue(hexToBinary, 0, true);
            hexToBinary = HexConversionUtils.setBitValue(hexToBinary, 1, true);
        }
        return HexConversionUtils.binaryToHex_16(hexToBinary, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit0 = HexConversionUtils.getBitValue(hexToBinary, 0);
        boolean bit1 = HexConversionUtils.getBitValue(hexToBinary, 1);
        // Uses the same bit-to-index mapping as display, so a parsed option and its preselected
        // index agree.
        if (bit0 && bit1) {
            return 3;
        } else if (!bit0 && bit1) {
            return 2;
        } else if (bit0 && !bit1) {
            return 1;
        } else {
            return 0;
        }
    }
}
