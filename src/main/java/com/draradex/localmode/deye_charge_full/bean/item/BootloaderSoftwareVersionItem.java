package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.io.Serializable;

public class BootloaderSoftwareVersionItem extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingNormalValues() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        StringBuilder clearBinary = new StringBuilder();
        // Only bits 0 to 7 are kept, inserted at the front so bit 7 ends up first. The 8-character
        // result is then passed to the 16-bit converter.
        for (int i=0;i<8;i++) {
            String bit = HexConversionUtils.getBitValue(binary, i) ? "1" : "0";
            clearBinary.insert(0, bit);
        }
        String value = HexConversionUtils.binaryToHex_16(clearBinary.toString(),false);
        getViewValues().add(value);
    }
}
