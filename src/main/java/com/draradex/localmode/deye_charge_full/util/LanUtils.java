/*
 * Returns the language code of the first locale in the app's resource configuration, which is the
 * app's preferred one.
 */
package com.draradex.localmode.deye_charge_full.util;

import android.content.Context;

public final class LanUtils {

    private LanUtils() {
    }

    /**
     * @return the language of the app's current locale, e.g. "zh", "ja" or "en"
     */
    public static String getLan(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
