/*
 * Maps bits 0 and 1 of the item's register value to one of four options, both for display and for
 * writing back. The read methods decode the two bits into an index from 0 to 3, where bit 0 adds 1
 * and bit 1 adds 2. The write method sets the same two bits from the chosen option's key. It
 * starts from the register value as last read, so the other 14 bits are written back unchanged and
 * the register must have been read before a write value is built.
 */
package com.draradex.localmode.deye_5412_full.bean.item;

import com.draradex.localmode.deye_5412_full.util.HexConversionUtils;

public class FWItem extends BaseItemEntity {

    @Override
    protected void parsingSingleChoiceValues() {
        String binStr = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        String map = "--";
        boolean bit0 = HexConversionUtils.getBitValue(binStr, 0);
        boolean bit1 = HexConversionUtils.getBitValue(binStr, 1);
        if (!bit0 && !bit1) {
            // The option list must hold at least four entries, ordered so that entry n matches bit
            // pattern n (for example, bit 0 set and bit 1 clear selects entry 1).
            map = getOptionRanges().get(0).getValue();
        } else if (bit0 && !bit1) {
            map = getOptionRanges().get(1).getValue();
        } else if (!bit0 && bit1) {
            map = getOptionRanges().get(2).getValue();
        } else if (bit0 && bit1) {
            map = getOptionRanges().get(3).getValue();
        }
        getViewValues().add(map);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity entity) {
        String binStr = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        String setBinStr;
        // Keys 0, 1 and 2 pick their bit patterns, and any other key falls to the last branch,
        // which sets both bits like key 3.
        if (entity.getKey() == 0) {
            setBinStr = HexConversionUtils.setBitValue(binStr, 0, false);
            setBinStr = HexConversionUtils.setBitValue(setBinStr, 1, false);
        } else if (entity.getKey() == 1) {
            setBinStr = HexConversionUtils.setBitValue(binStr, 0, true);
            setBinStr = HexConversionUtils.setBitValue(setBinStr, 1, false);
        } else if (entity.getKey() == 2) {
            setBinStr = HexConversionUtils.setBitValue(binStr, 0, false);
            setBinStr = HexConversionUtils.setBitValue(setBinStr, 1, true);
        } else {
            setBinStr = HexConversionUtils.setBitValue(binStr, 0, true);
            setBinStr = HexConversionUtils.setBitValue(setBinStr, 1, true);
        }

        return HexConversionUtils.binaryToHex_16(setBinStr, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String binStr = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit0 = HexConversionUtils.getBitValue(binStr, 0);
        boolean bit1 = HexConversionUtils.getBitValue(binStr, 1);
        // Uses the same bit-to-index mapping as parsingSingleChoiceValues, so the selected index
        // always points at the option text being shown.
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
