/*
 * Shows and writes a clock time kept in one register as the decimal number hours × 100 + minutes.
 * Reading pads that number to four digits and inserts a colon. Writing rebuilds the four digits
 * from a Date's hour and minute. A static check uses the first register's address to tell whether
 * an item is one of these times.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Time stored as the decimal number HHmm.
 */
public class SellingModeTimeItem extends BaseItemEntity implements Serializable {


    @Override
    protected void parsingTimeValues() {
        int value = HexConversionUtils.hexToDec_U16(getAllRegisterValues());
        String hm = String.valueOf(value);
        StringBuilder sb = new StringBuilder(hm);
        // Pads to four digits: a register value of 515 gives "515", then "0515", then "05:15", and
        // 0 gives "00:00". A five-digit value gets no padding, and the colon still goes after its
        // first two digits.
        int hLen = 4 - hm.length();
        for (int i = 0; i < hLen; i++) {
            sb.insert(0, "0");
        }
        int hourLen=2;
        sb.insert(hourLen, ":");
        String time = sb.toString();
        getViewValues().add(time);
    }


    @Override
    public String getHexFromTimeValue(Date time) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(time);

        String hourText = "";
        String minuteText = "";
        // Hour and minute are read in the default time zone of Calendar.getInstance().
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            hourText = "0" + hour;
        } else {
            hourText = "" + hour;
        }
        int minute = ca.get(Calendar.MINUTE);
        // Minute padding matters: 9:05 must become "0905" (905), not "95". Hour padding has no
        // effect once parseInt drops the leading zero.
        if (minute < 10) {
            minuteText = "0" + minute;
        } else {
            minuteText = "" + minute;
        }

        String hm = hourText + minuteText;
        return HexConversionUtils.decToHex_U16(Integer.parseInt(hm));
    }

    public static boolean isSellingModeTime(BaseItemEntity item) {
        String address = item.getRegisters().get(0).getAddress();
        // The address is compared as a string, so it must match one of these six four-character
        // forms exactly.
        switch (address) {
            case "0094":
            case "0095":
            case "0096":
            case "0097":
            case "0098":
            case "0099":
                return true;
        }
        return false;
    }

}
