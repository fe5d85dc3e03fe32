/*
 * Turns two 16-bit registers into a list of fault labels for display. Each set bit i of the first
 * register adds "W" plus i+1, and bits 14 and 15 of the second register add W31 and W32. The list
 * is cleared first, so it holds only labels from the current register values.
 */
package com.draradex.localmode.deye_5412_full.bean.item;

import com.draradex.localmode.deye_5412_full.util.HexConversionUtils;

import java.io.Serializable;
import java.util.List;

public class ErrorCodeItem extends BaseItemEntity implements Serializable {
    private static final String TAG = "W";

    @Override
    protected void parsingMultipleChoiceValues() {
        List<RegisterEntity> registers = getRegisters();

        String binStr = HexConversionUtils.hexToBinary_16(registers.get(0).getValue(), false);

        String binStr1 = HexConversionUtils.hexToBinary_16(getRegisters().get(1).getValue(), false);
        boolean exist;
        getViewValues().clear();
        for (int i = 0; i < 16; i++) {
            exist = HexConversionUtils.getBitValue(binStr, i);
            if (exist) {
                // Numbers below 10 are zero-padded: bit 0 gives "W01", bit 8 gives "W09", bit 9
                // gives "W10" and bit 15 gives "W16".
                String format=TAG+(i<9?("0"+(i+1)):(i+1));
                getViewValues().add(format);
            }
        }
        boolean exist1;
        // The second register goes on after the first one's W16, so bit 14 adds "W31".
        exist1= HexConversionUtils.getBitValue(binStr1, 14);
        if (exist1){
            getViewValues().add(TAG+31);
        }
        exist1= HexConversionUtils.getBitValue(binStr1, 15);
        if (exist1){
            getViewValues().add(TAG+32);
        }
    }
}
