/*
 * Display-only choice: bit 0 of the register picks index 0 when clear or 1 when set, and that
 * option's localized text is appended to the view values.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

/**
 * Single choice read from bit 0 of the register.
 */
public class TimeOfUse extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bitValue = HexConversionUtils.getBitValue(byte_16_bin, 0);
        int viewIndex=bitValue?1:0;
        String viewValue = getOptionRanges().get(viewIndex).getValue();
        getViewValues().add(viewValue);
    }
}
