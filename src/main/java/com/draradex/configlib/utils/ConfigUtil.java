/*
 * Maps logger data to the texts the configuration screens show or log: a hotspot name from the
 * serial number, a label for the config mode and a tip from the logger's band text.
 */
package com.draradex.configlib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.draradex.bleconfig.WifiConfigHelper;
import com.draradex.configlib.R;

/**
 * Small conversions the configuration screens share.
 */
public class ConfigUtil {

    /**
     * The logger's own hotspot name, derived from its serial number.
     */
    public static String getSSIDFromSn(String loggerSn) {
        return WifiConfigHelper.INSTANCE.buildApSsid(loggerSn);
    }

    /**
     * The name of a config mode for the debug log: 1 UDP, 2 TCP.
     */
    public static String parseConfigModeLabel(int configMode) {
        if (configMode == 1) {
            return "UDP";
        } else if (configMode == 2) {
            return "TCP";
        }
        // Any other mode, such as 0 or 3, gives "--".
        return "--";
    }

    /**
     * The tip on the Wi-Fi bands the logger supports ("2.4GHz" or "2.4GHz,5GHz"); empty when not
     * known.
     */
    public static CharSequence parseWiFiFrequencyBandTipsGrowatt1(Context context, String loggerFrequencyBrand) {
        // Null and empty text return here, before context is used.
        if (TextUtils.isEmpty(loggerFrequencyBrand)) {
            return "";
        }
        // Only this substring test decides: "2.4GHz,5GHz" picks tips_2, while "2.4GHz" or any
        // other text without "5GHz" picks tips_1.
        if (loggerFrequencyBrand.contains("5GHz")) {
            return context.getString(R.string.configlib_wifi_frequency_tips_2);
        }
        return context.getString(R.string.configlib_wifi_frequency_tips_1);
    }
}
