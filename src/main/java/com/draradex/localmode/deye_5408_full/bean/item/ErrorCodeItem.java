/*
 * Lists one code for each set bit among the register value's sixteen bits.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

public class ErrorCodeItem extends BaseItemEntity implements Serializable {

    private static final String TAG = "W";

    @Override
    protected void parsingMultipleChoiceValues() {

        String allRegisterValues = getAllRegisterValues();
        String hexToBinary = HexConversionUtils.hexToBinary_16(allRegisterValues, false);
        // Cleared first so that a repeated parse does not add codes twice.
        getViewValues().clear();

        for (int i = 0; i < 16; i++) {
            boolean bitOn = HexConversionUtils.getBitValue(hexToBinary, i);
            if (bitOn) {
                // Numbers are the bit index plus one, zero-padded to two digits: index 0 gives
                // W01, 8 gives W09, 9 gives W10 and 15 gives W16.
                String str = i < 9 ? ("0" + (i + 1)) : ((i + 1) + "");
                String errorCode = TAG + str;
                getViewValues().add(errorCode);
            }
        }
    }
}
