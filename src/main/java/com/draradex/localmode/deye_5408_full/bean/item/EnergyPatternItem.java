/*
 * Treats bit 0 of the register value as a two-option setting, used alike for display, preselection
 * and writing. getBit is final, so subclasses cannot move the bit.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

public class EnergyPatternItem extends BaseItemEntity implements Serializable {
    private static final int BIT = 0;

    @Override
    protected void parsingSingleChoiceValues() {
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(hexToBinary, getBit());
        int index = bitValue ? 1 : 0;
        String value = getOptionRanges().get(index).getValue();
        getViewValues().add(value);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity rangeEntity) {
        // 指定位值修改，其他位保持不变
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // Begins from the current register value so the other bits are written back unchanged. Key
        // 0 clears bit 0 and any nonzero key sets it.
        hexToBinary = HexConversionUtils.setBitValue(hexToBinary, getBit(), rangeEntity.getKey() != 0);
        return HexConversionUtils.binaryToHex_16(hexToBinary, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(hexToBinary, getBit());
        return bitValue ? 1 : 0;
    }

    protected final int getBit() {
        return BIT;
    }
}
