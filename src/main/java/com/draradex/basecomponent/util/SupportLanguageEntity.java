/*
 * Holds one offered language as an immutable value: a numeric type, a code string and a Locale.
 * All three are fixed by the constructor and only read through the getters.
 */
package com.draradex.basecomponent.util;

import java.util.Locale;

/**
 * A language the app offers: its type constant, its code and the locale it stands for.
 */
public class SupportLanguageEntity {
    private final int type;
    private final String code;
    private final Locale locale;

    public SupportLanguageEntity(int type, String code, Locale locale) {
        this.type = type;
        this.code = code;
        this.locale = locale;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public Locale getLocale() {
        return locale;
    }
}
