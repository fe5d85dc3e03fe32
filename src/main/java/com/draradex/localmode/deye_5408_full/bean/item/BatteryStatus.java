/*
 * Shows one of three options by placing the decoded register value in a band: below -10, from -10
 * up to but not including 10, or 10 and above.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import java.io.Serializable;

public class BatteryStatus extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        double decValue = getDecValue(getAllRegisterValues());
        int index = 0;
        if (decValue < -10) {
            index = 0;
        } else if (decValue >= -10 && decValue < 10) {
            index = 1;
        } else {
            index = 2;
        }
        String value = getOptionRanges().get(index).getValue();
        getViewValues().add(value);
    }
}
