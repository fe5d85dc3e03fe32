/*
 * Reduces the reset register to two states before the inherited single-choice parsing runs: bits 0
 * and 1 both set becomes "0001", and anything else becomes "0000".
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.io.Serializable;

public class FactoryResetItem extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit0= HexConversionUtils.getBitValue(binary, 0);
        boolean bit1= HexConversionUtils.getBitValue(binary, 1);

        String value;
        if (bit0 && bit1) {
            value = "0001";
        } else {
            value = "0000";
        }
        // This overwrites the first register's stored value, so the raw reading is lost once
        // parsing has run.
        getRegisters().get(0).setValue(value);
        super.parsingSingleChoiceValues();
    }
}
