/*
 * Treats bit 8 of the register value as a two-option setting: a clear bit means option 0 and a set
 * bit means option 1, for display, preselection and writing alike.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

public class CommunicationMode extends BaseItemEntity implements Serializable {
    private static final int BIT = 8;

    @Override
    protected void parsingSingleChoiceValues() {
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(hexToBinary, BIT);
        int index = bitValue ? 1 : 0;
        String value = getOptionRanges().get(index).getValue();
        getViewValues().add(value);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity rangeEntity) {
        // 指定位值修改，其他位保持不变
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // Starts from the current register value so only bit 8 changes. Key 0 clears it and any
        // nonzero key sets it, which means a key of 2 also reads back as option 1.
        hexToBinary = HexConversionUtils.setBitValue(hexToBinary, BIT, rangeEntity.getKey() != 0);
        return HexConversionUtils.binaryToHex_16(hexToBinary, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(hexToBinary, BIT);
        return bitValue ? 1 : 0;
    }
}
