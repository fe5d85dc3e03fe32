/*
 * Maps a battery-type setting held in two registers to one of three options and back. Reading
 * decodes the first two register values as unsigned 16-bit numbers and matches the pair. Writing
 * turns the chosen option key into a fixed eight-digit hex string. The key index lets a picker
 * preselect the current option.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;

/**
 * 电池类型
 */
public class BattTypeItem extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingSingleChoiceValues() {
        int bit15 = HexConversionUtils.hexToDec_U16(getRegisters().get(0).getValue());
        int bit12 = HexConversionUtils.hexToDec_U16(getRegisters().get(1).getValue());
        // Pairs (0,0), (0,1), (1,1) and (0,2) map to options 0, 1, 1 and 2. Any other pair, such
        // as (1,0), shows a prompt text, in Chinese when the language is zh and in English
        // otherwise.
        if (bit15 == 0 && bit12 == 0) {
            getViewValues().add(getOptionRanges().get(0).getValue());
        } else if (bit15 == 0 && bit12 == 1) {
            getViewValues().add(getOptionRanges().get(1).getValue());
        } else if (bit15 == 1 && bit12 == 1) {
            getViewValues().add(getOptionRanges().get(1).getValue());
        } else if (bit15 == 0 && bit12 == 2) {
            getViewValues().add(getOptionRanges().get(2).getValue());
        } else {
            String unknownErrorValue = "zh".equals(getLanguage()) ? "请选择" : "Please choose";
            getViewValues().add(unknownErrorValue);
        }
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity value) {
        // Starts at the key-2 string, so any key other than 0, 1 or 2 is written as option 2.
        String hexString = "00000002";
        int key = value.getKey();
        switch (key) {
            case 0:
                hexString = "00000000";
                break;
            case 1:
                hexString = "00000001";
                break;
            case 2:
                hexString = "00000002";
                break;
            default:
                break;
        }
        return hexString;
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        int bit15 = HexConversionUtils.hexToDec_U16(getRegisters().get(0).getValue());
        int bit12 = HexConversionUtils.hexToDec_U16(getRegisters().get(1).getValue());
        if (bit15 == 0 && bit12 == 0) {
            return 0;
        } else if (bit15 == 0 && bit12 == 1) {
            return 1;
        } else if (bit15 == 1 && bit12 == 1) {
            return 1;
        } else if (bit15 == 0 && bit12 == 2) {
            return 2;
        } else {
            // Unmatched pairs preselect option 0, although parsing shows the prompt text for them.
            return 0;
        }
    }
}
