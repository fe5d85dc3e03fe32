/*
 * Shows a version as the hex form of bit indexes 0 to 7 of the register value.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

public class BootloaderVersion extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingNormalValues() {
        String allRegisterValues = getAllRegisterValues();
        String hexToBinary = HexConversionUtils.hexToBinary_16(allRegisterValues, false);
        StringBuilder binaryBuilder = new StringBuilder();
        // Each bit is prepended, so the finished eight-character string lists index 7 first and
        // index 0 last before binaryToHex_8 converts it. The remaining bits never reach the
        // display.
        for (int i = 0; i < 8; i++) {
            binaryBuilder.insert(0, HexConversionUtils.getBitValue(hexToBinary, i) ? "1" : "0");
        }
        String binaryToHex = HexConversionUtils.binaryToHex_8(binaryBuilder.toString(), false);
        getViewValues().add(binaryToHex);
    }
}
