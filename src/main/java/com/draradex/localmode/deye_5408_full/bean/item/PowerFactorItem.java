/*
 * Converts between a signed 16-bit register and a shown number: subtract a fixed 1000, then apply
 * the ratio, and the reverse for typed input. For example, with a ratio of 0.001 a raw 1950 shows
 * as 0.95.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;
import com.draradex.localmode.deye_5408_full.util.StringUtils;

import java.io.Serializable;

/**
 * Power factor stored with an offset of 1000.
 */
public class PowerFactorItem extends BaseItemEntity implements Serializable {

    @Override
    protected double getDecValue(String value) {
        int result = HexConversionUtils.hexToDec_S16(value);
        return StringUtils.multiply(result - 1000d, getRatio());
    }
    @Override
    public String getHexFromInputValue(String value) {
        // Spaces are stripped before parsing, so "0. 95" parses as 0.95.
        value = value.replaceAll(" ", "");
        try {
            double newValue = Double.parseDouble(value);
            // This undoes the read: with ratio 0.001, 0.95 becomes 950 + 1000 = 1950.
            newValue = StringUtils.divide(newValue, getRatio()) + 1000;

            // The cast drops any fraction instead of rounding it.
            int decimalValue = (int) newValue;
            return getHexValue(decimalValue);

        } catch (Exception e) {
            // 输入非法
            return null;
        }
    }
}
