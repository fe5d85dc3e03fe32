/*
 * Turns a battery temperature register into a display number: the hex is read as signed 16-bit,
 * only the item titled 电池1温度 loses 1000, then the ratio scales the result.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;
import com.draradex.localmode.deye_charge_full.util.StringUtils;

import java.io.Serializable;

public class BatteryTemperature extends BaseItemEntity implements Serializable {

    @Override
    protected double getDecValue(String hexValue) {
        double value = HexConversionUtils.hexToDec_S16(hexValue);
        // 电池1温度需先减去1000
        if (getItemTitle_zh().equals("电池1温度")){
            value = value-1000;
        }
        return StringUtils.multiply(value, getRatio());
    }
}
