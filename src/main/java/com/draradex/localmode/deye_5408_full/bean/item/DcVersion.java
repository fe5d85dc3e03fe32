/*
 * Formats version-like register values by the item's Chinese title: a 0x prefix for one title,
 * dotted V-notation for three firmware titles, and the raw string otherwise.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import java.io.Serializable;

public class DcVersion extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingNormalValues() {
        if(getItemTitle_zh().equals("硬件版本")) {
            getViewValues().add("0x" + getAllRegisterValues());
        } else if(getItemTitle_zh().equals("DC主机固件版本") || getItemTitle_zh().equals("DC从机固件版本") || getItemTitle_zh().equals("AC版本号")) {
            String formattedUid = convertToVersionFormat(getAllRegisterValues());
            getViewValues().add(formattedUid);
        } else {
            getViewValues().add(getAllRegisterValues());
        }
    }

    /**
     * Returns null or empty input as given and leaves any string containing a non-digit unchanged,
     * so hex text such as 01A3 passes through. The string 123 becomes V1.2.3, and a single digit 5
     * becomes V5.
     */
    public static String convertToVersionFormat(String uid) {
        if (uid == null || uid.isEmpty()) {
            return uid;
        }

        // Check if the input contains only number characters
        if (!uid.matches("\\d+")) {
            return uid;
        }

        StringBuilder result = new StringBuilder();

        result.append("V");

        for (int i = 0; i < uid.length(); i++) {

            result.append(uid.charAt(i));

            if (i < uid.length() - 1) {
                result.append(".");
            }
        }

        return result.toString();
    }
}
