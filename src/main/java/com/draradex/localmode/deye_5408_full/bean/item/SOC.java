package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

/**
 * Shows the value of the second register only when the first register is 1.
 */
public class SOC extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingNormalValues() {
        // Register 0 is a flag. Only the value 1 lets register 1 be shown; otherwise "--" is
        // shown.
        if (HexConversionUtils.hexToDec_U16(getRegisters().get(0).getValue()) == 1) {
            super.parsingNormalValues();
        } else {
            getViewValues().add("--");
        }
    }

    /**
     * Base parsing reads register 1 alone, so two registers are required.
     */
    @Override
    protected String getAllRegisterValues() {
        return getRegisters().get(1).getValue();
    }
}
