/*
 * Converts between numeric language types, language codes and Locale objects for the supported
 * list, ZH then EN, and applies one of them to the app. Lookups walk that list in order and return
 * the first hit; a miss gives EN, null or 0, depending on the method. refreshLanguage saves the
 * resolved type under SharedPreKey.LAN, then setApplicationLanguage rebuilds the resource
 * configuration and calls MainApplication.refreshAppContext.
 */
package com.torvonix.help;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.draradex.basecomponent.util.LanguageUtil;
import com.draradex.basecomponent.util.SupportLanguageEntity;
import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.torvonix.MainApplication;
import com.torvonix.constant.SharedPreKey;
import com.torvonix.constant.SupportedLanguageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageHelper {

    /**
     * 支持的语言
     */
    public static List<SupportedLanguageType> getSupportedLanguageTypes(){
        // A new list is built on each call; its order decides which entry a lookup returns first.
        List<SupportedLanguageType> list = new ArrayList<>();
        list.add(SupportedLanguageType.ZH);
        list.add(SupportedLanguageType.EN);
        return list;
    }

    /**
     * 格式化语言列表
     */
    public static List<SupportLanguageEntity> formatSupportLanguageTypeList() {
        List<SupportLanguageEntity> list = new ArrayList<>();
        List<SupportedLanguageType> typeList = getSupportedLanguageTypes();
        if (typeList != null && !typeList.isEmpty()) {
            for (SupportedLanguageType type : typeList) {
                Locale locale = LanguageUtil.parseLocalLocaleByLangConstant(type.getType(), type.getCode());
                // Types for which LanguageUtil returns no Locale are left out, so the result may
                // hold fewer entries than the supported list.
                if (locale != null) {
                    list.add(new SupportLanguageEntity(type.getType(), type.getCode(), locale));
                }
            }
        }
        return list;
    }

    /**
     * The first supported language whose code occurs anywhere in curLan wins, by substring rather
     * than equality; null or no match gives 0, the value setApplicationLanguage treats as the
     * system language.
     */
    public static int formatLanguageTypeByLocale(String curLan) {
        if (curLan != null) {
            List<SupportedLanguageType> list = getSupportedLanguageTypes();
            if (list != null && !list.isEmpty()) {
                for (SupportedLanguageType type : list) {
                    String code = type.getCode();
                    if (curLan.contains(code)) {
                        return type.getType();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 根据语言类型获取语言，未匹配时为英文
     */
    public static SupportedLanguageType formatLanguageTypeByType(int type) {
        List<SupportedLanguageType> list = getSupportedLanguageTypes();
        if (list != null && !list.isEmpty()) {
            for (SupportedLanguageType item : list) {
                if (type == item.getType()) {
                    return item;
                }
            }
        }
        // Any unmatched type, including 0, resolves to EN.
        return SupportedLanguageType.EN;
    }

    public static String getLanguageCodeByType(int type) {
        SupportedLanguageType languageType = formatLanguageTypeByType(type);
        if (languageType == null) {
            languageType = SupportedLanguageType.EN;
        }
        return languageType.getCode();
    }

    /**
     * 格式化语言类型
     */
    public static SupportedLanguageType formatLanguageTypeByCode(String code) {
        // Exact, case-sensitive match on the whole code, unlike the substring test in
        // formatLanguageTypeByLocale; a null or unknown code returns null.
        if (code != null) {
            List<SupportedLanguageType> list = getSupportedLanguageTypes();
            if (list != null && !list.isEmpty()) {
                for (SupportedLanguageType item : list) {
                    if (code.equals(item.getCode())) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * getLanguageTypeByCode
     */
    public static SupportedLanguageType getLanguageTypeByCode(String code) {
        // Null or unknown codes come back as EN, so the result is never null.
        SupportedLanguageType languageType = formatLanguageTypeByCode(code);
        if (languageType == null) {
            languageType = SupportedLanguageType.EN;
        }
        return languageType;
    }

    /**
     * getLanguageTypeByCodeCheckNull
     */
    public static SupportedLanguageType getLanguageTypeByCodeCheckNull(String code) {
        // Keeps the null for unknown codes, so callers can tell them apart from a real EN code.
        return formatLanguageTypeByCode(code);
    }

    /**
     * 刷新语言
     */
    public static void refreshLanguage(String code) {
        // Unknown or null codes are stored and applied as EN.
        SupportedLanguageType languageType = getLanguageTypeByCode(code);
        SharedPrefUtil.putInt(MainApplication.getAppContext(), SharedPreKey.LAN, languageType.getType());
        setApplicationLanguage(languageType.getType());
    }

    /**
     * setApplicationLanguage
     */
    public static void setApplicationLanguage(int lan) {
        Resources resources = MainApplication.getAppContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale appLocale = Locale.getDefault();
        // Type 0 follows the device: from Android N through
        // LanguageUtil.getSystemPreferredLanguage, before that through the JVM default Locale;
        // other values go through LanguageUtil.parseLocaleByLangConstant.
        if (lan == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                appLocale = LanguageUtil.getSystemPreferredLanguage(MainApplication.getAppContext());
            } else {
                appLocale = Locale.getDefault();
            }
        } else {
            appLocale = LanguageUtil.parseLocaleByLangConstant(lan);
        }
        // The legacy locale field covers old releases, and setLocale is only available from API
        // 17.
        config.locale = appLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(appLocale);
        }
        //设置当前应用内的语言
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the configuration carries a LocaleList; also setting the LocaleList and
            // Locale defaults makes later default lookups in this process return the app language.
            LocaleList localeList = new LocaleList(appLocale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            MainApplication.getAppContext().createConfigurationContext(config);
            Locale.setDefault(appLocale);
        }
        // Pushes the new configuration into the application Resources before
        // MainApplication.refreshAppContext runs.
        resources.updateConfiguration(config, dm);
        MainApplication.refreshAppContext();
    }

}
