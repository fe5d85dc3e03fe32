package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

public class BootloaderSoftwareVersionItem extends BaseItemEntity implements Serializable {
    @Override
    protected void parsingNormalValues() {
        String allRegisterValues = getAllRegisterValues();
        String hexToBinary = HexConversionUtils.hexToBinary_16(allRegisterValues, false);
        StringBuilder result = new StringBuilder();

        // Inserts bit indexes 0 to 7 at the front, so index 7 lands first in the new string.
        // Only these eight bits of the register are kept.
        for (int i = 0; i < 8; i++) {
            result.insert(0, HexConversionUtils.getBitValue(hexToBinary, i) ? "1" : 0);
        }
        String binaryToHex = HexConversionUtils.binaryToHex_16(result.toString(), false);
        getViewValues().add(binaryToHex);
    }
}
