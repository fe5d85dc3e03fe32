/*
 * Shows and writes a two-way choice in bits 8 and 9 of one register. The write path always sets
 * bit 9, sets bit 8 from the key, and keeps every other bit as read. Because of this, any value
 * written here reads back as a real option rather than "--".
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

/**
 * desc   :单机离网
 */
public class SingleIslandModeItem extends BaseItemEntity {

    /**
     * Bit 9 set marks a valid value and bit 8 picks the option. With bit 9 clear the view shows
     * "--".
     */
    @Override
    protected void parsingSingleChoiceValues() {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit8 = HexConversionUtils.getBitValue(byte_16_bin, 8);
        boolean bit9 = HexConversionUtils.getBitValue(byte_16_bin, 9);
        String value = "--";
        if (bit8 && bit9) {
            value = getOptionRanges().get(1).getValue();
        } else if (!bit8 && bit9) {
            value = getOptionRanges().get(0).getValue();
        }
        getViewValues().add(value);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity entity) {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        String byte_16_bin_new = HexConversionUtils.setBitValue(byte_16_bin, 9, true);
        // Key 0 clears bit 8 and any other key sets it; for example, key 1 leaves both bits 8 and
        // 9 set.
        byte_16_bin_new = HexConversionUtils.setBitValue(byte_16_bin_new, 8, entity.getKey() != 0);
        return HexConversionUtils.binaryToHex_16(byte_16_bin_new, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit8 = HexConversionUtils.getBitValue(byte_16_bin, 8);
        boolean bit9 = HexConversionUtils.getBitValue(byte_16_bin, 9);
        int i = 0;
        // Index 1 requires both bits to be set. A value with bit 9 clear reports index 0, even
        // though the view shows "--" for it.
        if (bit8 && bit9) {
            i = 1;
        } else {
            i = 0;
        }
        return i;
    }

}
