/*
 * Converts a register that counts 5-minute units to and from "HH:mm" text. Parsing reads the
 * register as unsigned 16-bit and formats it with formatTimeFromUnits. getHexFromTime turns an
 * hour and minute into whole units, rounding down.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.io.Serializable;

/**
 * Time stored as a count of 5-minute units.
 */
public class WorkPointItem extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingTimeValues() {
        // The number is turned into a string and parsed back to an int, which leaves its value
        // unchanged.
        String value = String.valueOf(HexConversionUtils.hexToDec_U16(getAllRegisterValues()));
        String time = formatTimeFromUnits(Integer.parseInt(value));
        getViewValues().add( time);
    }

    /**
     * Each unit is five minutes, so 102 units is 510 minutes, shown as "08:30". Hours are not
     * wrapped at 24.
     */
    public static String formatTimeFromUnits(int units) {
        // 将单位转换为分钟
        int totalMinutes = units * 5;  // 每单位5分钟

        // 计算小时和分钟
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;

        // 格式化为 HH:mm
        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Both arguments must be non-null, because unboxing either one throws NullPointerException.
     */
    public String getHexFromTime(Integer hour, Integer minute) {
        // Integer division drops leftover minutes, so 8:32 is stored as 102 and reads back as
        // 08:30.
        int count = (hour * 60 + minute) / 5;
        return HexConversionUtils.decToHex_U16(count);
    }
}
