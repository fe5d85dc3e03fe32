/*
 * Reads and writes a two-way mode kept in bits 0 and 1 of one register value, leaving the other
 * bits untouched when writing.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

public class ChargeWorkMode extends BaseItemEntity implements Serializable {


    @Override
    protected void parsingSingleChoiceValues() {
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit0 = HexConversionUtils.getBitValue(hexToBinary, 0);
        boolean bit1 = HexConversionUtils.getBitValue(hexToBinary, 1);
        String value;
        // Both bits clear shows option 0 and only bit 0 set shows option 1. Any state with bit 1
        // set shows the placeholder --.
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
    public String getHexFromSingleChoiceValue(OptionRangeEntity rangeEntity) {
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // Key 0 clears both bits. Every other key sets bit 0 and clears bit 1, so a write always
        // yields one of the two states the reader recognises.
        if (rangeEntity.getKey() == 0) {
            hexToBinary = HexConversionUtils.setBitValue(hexToBinary, 0, false);
            hexToBinary = HexConversionUtils.setBitValue(hexToBinary, 1, false);
        } else {
            hexToBinary = HexConversionUtils.setBitValue(hexToBinary, 0, true);
            hexToBinary = HexConversionUtils.setBitValue(hexToBinary, 1, false);
        }
        return HexConversionUtils.binaryToHex_16(hexToBinary, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit0 = HexConversionUtils.getBitValue(hexToBinary, 0);
        boolean bit1 = HexConversionUtils.getBitValue(hexToBinary, 1);
        // States with bit 1 set, which display as --, preselect option 0.
        if (bit0 && !bit1) {
            return 1;
        }
        return 0;
    }
}
