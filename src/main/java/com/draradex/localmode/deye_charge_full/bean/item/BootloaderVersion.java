/*
 * Shows the low byte of the version register as hex. Bits 0 to 7 are read one at a time and
 * prepended, so the string runs from bit 7 down to bit 0, and it then goes to the 8-bit hex
 * converter.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.io.Serializable;

public class BootloaderVersion extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingNormalValues() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        StringBuilder clearBinary = new StringBuilder();
        for (int i=0;i<8;i++) {
            String bit = HexConversionUtils.getBitValue(binary, i) ? "1" : "0";
            clearBinary.insert(0, bit);
        }
        String value = HexConversionUtils.binaryToHex_8(clearBinary.toString(),false);
        getViewValues().add(value);
    }
}
