/*
 * Reduces the register value to 0001 when bits 0 and 1 are both set and to 0000 otherwise, then
 * lets the base single-choice parsing work on that value.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

/**
 * 出厂设置，单选
 */
public class FactoryResetItem extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit0 = HexConversionUtils.getBitValue(hexToBinary, 0);
        boolean bit1 = HexConversionUtils.getBitValue(hexToBinary, 1);
        String value;
        if (bit0 && bit1) {
            value = "0001";
        } else {
            value = "0000";
        }
        // Overwrites the first register's stored value, so later reads see 0001 or 0000 rather
        // than the raw value.
        getRegisters().get(0).setValue(value);
        super.parsingSingleChoiceValues();
    }
}
