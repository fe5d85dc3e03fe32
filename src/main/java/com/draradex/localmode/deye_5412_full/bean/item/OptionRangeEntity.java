/*
 * A choice of a single- or multiple-choice item: an integer key plus its Chinese and English
 * texts. getValue picks one of the texts by the static language that every instance shares.
 */
package com.draradex.localmode.deye_5412_full.bean.item;

import java.io.Serializable;

public class OptionRangeEntity implements Serializable {

    /**
     * This field is static, so one language applies to every instance and is not carried through
     * serialization.
     */
    private static String language;

    /**
     * For single choice, a 16-bit register value from 0 to 65535; for multiple choice, a bit index
     * counted from the least significant bit.
     */
    private int key;

    private String value_zh;
    private String value_en;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getLanguage() {
        return language;
    }

    public static void setLanguage(String language) {
        OptionRangeEntity.language = language;
    }

    public String getValue_zh() {
        return value_zh;
    }

    public void setValue_zh(String value_zh) {
        this.value_zh = value_zh;
    }

    public String getValue_en() {
        return value_en;
    }

    public void setValue_en(String value_en) {
        this.value_en = value_en;
    }

    /**
     * Chinese text is returned only when the language is "zh" in any case. Otherwise, including
     * when no language is set, English is returned.
     */
    public String getValue() {
        if ("zh".equalsIgnoreCase(getLanguage())) {
            return getValue_zh();
        }
        return getValue_en();
    }
}
