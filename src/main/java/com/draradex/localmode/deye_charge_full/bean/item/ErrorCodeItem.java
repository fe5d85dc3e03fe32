/*
 * Replaces the view values with one warning code for each set bit of the 16-bit register, numbered
 * by bit position plus one.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.io.Serializable;

public class ErrorCodeItem extends BaseItemEntity implements Serializable {

    private final static String TAG = "W";

    @Override
    protected void parsingMultipleChoiceValues() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        getViewValues().clear();

        for (int i=0;i<16;i++) {
            boolean value = HexConversionUtils.getBitValue(binary, i);
            if (value) {
                // Pads the number to two digits: bit 0 gives "W01", bit 8 "W09", bit 9 "W10" and
                // bit 15 "W16".
                String code = TAG + (i<9?"0"+(i+1):(i+1));
                getViewValues().add(code);
            }
        }
    }
}
