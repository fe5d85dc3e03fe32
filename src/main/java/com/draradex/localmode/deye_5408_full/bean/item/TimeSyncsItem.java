/*
 * Shows and writes a two-way choice in bits 0 and 1 of one register. Bit 1 marks the value as
 * valid and bit 0 picks the option. Writing always sets bit 1, so a written value reads back as a
 * real option.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

/**
 * Choice read from bits 0 and 1; bit 1 set marks the value as valid.
 */
public class TimeSyncsItem extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit0 = HexConversionUtils.getBitValue(byte_16_bin, 0);
        boolean bit1 = HexConversionUtils.getBitValue(byte_16_bin, 1);
        // With bit 1 clear, "--" is shown whatever bit 0 holds. With bit 1 set, bit 0 picks option
        // 1 when set or option 0 when clear.
        String value = "--";
        if (bit0 && bit1) {
            value = getOptionRanges().get(1).getValue();
        } else if (!bit0 && bit1) {
            value = getOptionRanges().get(0).getValue();
        }
        getViewValues().add(value);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity entity) {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // Bit 1 is forced on, bit 0 follows the key (0 clears, any other sets), and the other 14
        // bits are kept as read.
        String byte_16_bin_new = HexConversionUtils.setBitValue(byte_16_bin, 1, true);
        byte_16_bin_new = HexConversionUtils.setBitValue(byte_16_bin_new, 0, entity.getKey() != 0);
        return HexConversionUtils.binaryToHex_16(byte_16_bin_new, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit0 = HexConversionUtils.getBitValue(byte_16_bin, 0);
        boolean bit1 = HexConversionUtils.getBitValue(byte_16_bin, 1);
        int i = 0;
        // Index 1 only when both bits are set; an invalid value reports 0 while the view shows
        // "--".
        if (bit0 && bit1) {
            i = 1;
        } else {
            i = 0;
        }
        return i;
    }
}
