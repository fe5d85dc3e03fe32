/*
 * Decodes a temperature as a signed 16-bit value, shifts it down by 1000 only for the item titled
 * 电池1温度, then scales it by the item's ratio. For example, raw 1250 becomes 250, then 25.0 with a
 * ratio of 0.1.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;
import com.draradex.localmode.deye_5408_full.util.StringUtils;

import java.io.Serializable;

public class BatteryTemperature extends BaseItemEntity implements Serializable {

    @Override
    protected double getDecValue(String hexValue) {
        // 电池1温度的原始值需先减去1000
        double decValue = HexConversionUtils.hexToDec_S16(hexValue);
        if(getItemTitle_zh().equals("电池1温度")) {
            decValue = decValue - 1000.0;
        }
        // 当前数值 * 换算倍率
        return StringUtils.multiply(decValue, getRatio());
    }
}
