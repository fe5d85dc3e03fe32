/*
 * Shows one relay status bit as a two-way choice. The item's Chinese title picks which bit of the
 * register to read, and the bit value indexes the option list. Nothing here writes the register.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

/**
 * The bit read from the register depends on the item title.
 */
public class RelayStateItem extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        String byte_16_bin = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        int viewIndex = 0;
        boolean bitValue = false;
        // Titles are matched exactly, so a title that matches neither string falls through to bit
        // 3.
        if (getItemTitle_zh().equals("继电器侧电网状态")){
            bitValue = HexConversionUtils.getBitValue(byte_16_bin, 2);
            viewIndex =bitValue ? 1 : 0;
        } else if (getItemTitle_zh().equals("继电器硬件状态")) {
            bitValue = HexConversionUtils.getBitValue(byte_16_bin, 4);
            viewIndex =bitValue ? 1 : 0;
        }else {
            bitValue = HexConversionUtils.getBitValue(byte_16_bin, 3);
             viewIndex =bitValue ? 1 : 0;
        }

        // A clear bit gives index 0 and a set bit gives index 1, so two options are needed.
        String viewValue = getOptionRanges().get(viewIndex).getValue();
        getViewValues().add(viewValue);
    }

}
