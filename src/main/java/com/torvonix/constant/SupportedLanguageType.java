/*
 * Each constant pairs a type from LanguageUtil with a language code, and getType and getCode only
 * read them. values() and ordinal() follow declaration order, so reordering the constants changes
 * both.
 */
package com.torvonix.constant;

import com.draradex.basecomponent.util.LanguageUtil;

/**
 * The languages the app offers: a type constant (0 stands for the system language) and a code.
 */
public enum SupportedLanguageType {
    ZH(LanguageUtil.LANG_ZH, "zh"),
    EN(LanguageUtil.LANG_EN, "en"),
    DE(LanguageUtil.LANG_DE, "de"),
    ES(LanguageUtil.LANG_ES, "es"),
    PT(LanguageUtil.LANG_PT, "pt"),
    IT(LanguageUtil.LANG_IT, "it"),
    JP(LanguageUtil.LANG_JP, "ja"),
    PL(LanguageUtil.LANG_PL, "pl");

    private final int type;
    private final String code;

    SupportedLanguageType(int type, String code) {
        this.type = type;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }
}
