/*
 * Treats one bit of the register value as an on/off setting. The bit position comes from the first
 * register's bit index rather than being fixed.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

/**
 * 充电使能
 */
public class ChargeEnableItem extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        // A cleared bit shows option 0 and a set bit shows option 1, so the option list needs at
        // least two entries.
        int bit = getRegisters().get(0).getBitIndex();
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(hexToBinary, bit);
        int index = 0;
        if (bitValue) {
            index = 1;
        }
        String value = getOptionRanges().get(index).getValue();
        getViewValues().add(value);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity rangeEntity) {
        // Rewrites only the chosen bit in the current register value and keeps the others. Key 0
        // clears it, and any other key, including a negative one, sets it.
        int bit = getRegisters().get(0).getBitIndex();
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean keyEnable;
        if (rangeEntity.getKey() == 0) {
            keyEnable = false;
        } else {
            keyEnable = true;
        }
        hexToBinary = HexConversionUtils.setBitValue(hexToBinary, bit, keyEnable);
        return HexConversionUtils.binaryToHex_16(hexToBinary, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        int bit = getRegisters().get(0).getBitIndex();
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(hexToBinary, bit);
        return bitValue ? 1 : 0;
    }
}
