/*
 * Derives a display-only mode from two registers, a tag in register 0 and a direction in register
 * 1, and maps five known combinations onto option indexes 0 to 4.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Work mode derived from the tag and direction registers.
 */
public class WorkMode extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        List<RegisterEntity> entities = getRegisters();
        int tag = HexConversionUtils.hexToDec_U16(entities.get(0).getValue());
        int dir = HexConversionUtils.hexToDec_U16(getRegisters().get(1).getValue());

        int viewIndex = -1;
        // Tag 0 gives index 0 whatever the direction. Tags 1 and 2 give 1 and 2 with direction 1,
        // and 3 and 4 with direction 0; for example, tag 2 with direction 0 gives 4.
        if (tag == 0x00) {
            viewIndex = 0;
        } else if (tag == 0x01 && dir == 0x01) {
            viewIndex = 1;
        } else if ((tag == 0x02) && (dir == 0x01)) {
            viewIndex = 2;
        } else if ((tag == 0x01) && (dir == 0x00)) {
            viewIndex = 3;
        } else if ((tag == 0x02) && (dir == 0x00)) {
            viewIndex = 4;
        } else {
            viewIndex = -1;
        }
        // Any other pair shows "--". Index 4 requires the option list to hold five entries.
        if (viewIndex > -1) {
            String viewValue = getOptionRanges().get(viewIndex).getValue();
            getViewValues().add(viewValue);
        } else {
            getViewValues().add("--");
        }
    }

}
