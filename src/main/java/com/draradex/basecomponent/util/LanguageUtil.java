/*
 * Turns the app's integer language setting into a Locale, and separately reads the system's own
 * first language. Constants 1 to 8 map to fixed locales, and unknown ones fall back to a raw
 * language code or to English.
 */
package com.draradex.basecomponent.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Language constants (0 = follow the system) and the locales they stand for.
 */
public class LanguageUtil {
    public static final int LANG_ZH = 1;
    public static final int LANG_EN = 2;
    public static final int LANG_DE = 3;
    public static final int LANG_ES = 4;
    public static final int LANG_PT = 5;
    public static final int LANG_IT = 6;
    public static final int LANG_JP = 7;
    public static final int LANG_PL = 8;

    /**
     * The locale of a language constant, English when the constant is unknown.
     */
    public static Locale parseLocaleByLangConstant(int lan) {
        Locale locale = parseLocalLocaleByLangConstant(lan, null);
        // Every unknown constant, 0 included, gives English here: both 0 and 9 yield
        // Locale.ENGLISH.
        return locale == null ? Locale.ENGLISH : locale;
    }

    /**
     * The locale of a language constant, or of the code when the constant is unknown; null when
     * neither is known.
     */
    public static Locale parseLocalLocaleByLangConstant(int lan, String code) {
        switch (lan) {
            case LANG_ZH:
                return Locale.SIMPLIFIED_CHINESE;
            case LANG_EN:
                return Locale.ENGLISH;
            case LANG_DE:
                return Locale.GERMAN;
            case LANG_ES:
                return new Locale("es");
            case LANG_PT:
                return new Locale("pt");
            case LANG_IT:
                return Locale.ITALIAN;
            case LANG_JP:
                return Locale.JAPANESE;
            case LANG_PL:
                return new Locale("pl");
            default:
                // Reached only for unknown constants: (9, "fr") gives a French locale, while (9,
                // "") and (9, null) give null.
                return code == null || code.isEmpty() ? null : new Locale(code);
        }
    }

    /**
     * The first language the system prefers, whatever the app has set for itself.
     */
    public static Locale getSystemPreferredLanguage(Context context) {
        // Resources.getSystem() holds the device configuration, untouched by locale changes the
        // app makes to its own resources. From API 24 the first entry of the locale list is taken;
        // before that, the single locale field is used.
        Configuration configuration = android.content.res.Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
