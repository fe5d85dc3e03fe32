/*
 * Maps the app's supported languages between their numeric server-side types and their language
 * codes, and applies a chosen language to the app's resources. Every lookup walks the list from
 * getSupportedLanguageTypes in order, so that list's order decides which entry wins. Depending on
 * the method, an unmatched lookup either falls back to English or returns null. refreshLanguage
 * ties the pieces together: it resolves a code to a type, stores the type under SharedPreKey.LAN,
 * and then calls setApplicationLanguage, which rebuilds the resource configuration and refreshes
 * the app context.
 */
package com.calsaria.daltelix.help;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.torvonix.MainApplication;
import com.torvonix.constant.SharedPreKey;
import com.torvonix.constant.SupportedLanguageType;
import com.draradex.basecomponent.util.LanguageUtil;
import com.draradex.basecomponent.util.SupportLanguageEntity;
import com.draradex.commonutil.apputil.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageHelper {


    /*
    语言类型:
    0--不限定，按APP系统语言来决定
     */

    public static List<SupportedLanguageType> getSupportedLanguageTypes() {
        // A new list is built on each call, so callers may modify the result. The insertion order
        // here is the search order for every lookup below.
        List<SupportedLanguageType> languageValueList = new ArrayList<>();
        languageValueList.add(SupportedLanguageType.ZH);
        languageValueList.add(SupportedLanguageType.EN);
        languageValueList.add(SupportedLanguageType.DE);
        languageValueList.add(SupportedLanguageType.ES);
        languageValueList.add(SupportedLanguageType.PT);
        languageValueList.add(SupportedLanguageType.IT);
        languageValueList.add(SupportedLanguageType.JP);
        languageValueList.add(SupportedLanguageType.PL);
        return languageValueList;
    }

    public static List<SupportLanguageEntity> formatSupportLanguageTypeList() {
        List<SupportLanguageEntity> list = new ArrayList<>();
        List<SupportedLanguageType> typeList = getSupportedLanguageTypes();
        if (typeList != null && !typeList.isEmpty()) {
            for (SupportedLanguageType type : typeList) {
                // Entries whose type and code give no locale are dropped, so the result can be
                // shorter than the supported list. The entries that remain keep their order.
                Locale locale = LanguageUtil.parseLocalLocaleByLangConstant(type.getType(), type.getCode());
                if (locale != null) {
                    list.add(new SupportLanguageEntity(type.getType(), type.getCode(), locale));
                }
            }
        }
        return list;
    }

    /*
    * 通过当前locale获取到其对应后台定义的languageType
    * @params localeString，当前设备的locale的语言码
    * */
    public static int formatLanguageTypeByLocale(String localeString) {
        if(localeString != null) {
            List<SupportedLanguageType> languageValueList = getSupportedLanguageTypes();
            if(languageValueList != null && !languageValueList.isEmpty()) {
                for (SupportedLanguageType languageType: languageValueList) {
                    // This is a substring match, not equality: the first supported type whose code
                    // appears anywhere in localeString is returned. Where codes overlap, the
                    // earlier list entry is chosen.
                    if(localeString.contains(languageType.getCode())) {
                        return languageType.getType();
                    }
                }

                // 0 is returned both for no match and for null input, and setApplicationLanguage
                // treats 0 as following the system language.
                return 0;
            }
        }

        return 0;
    }

    /*
    * 通过服务器给的语言常量获取到定义的语言类型
    * @params languageType,服务器端定义给APP的语言类型
    * 如果未匹配就返回默认语言--英语
    * */
    public static SupportedLanguageType formatLanguageTypeByType(int languageType) {
        List<SupportedLanguageType> languageValueList = getSupportedLanguageTypes();
        if (languageValueList != null && !languageValueList.isEmpty()) {
            for (SupportedLanguageType supportedType : languageValueList) {
                // This is an exact comparison of the numeric type. Any unmatched value, including
                // 0, yields English rather than null.
                if (languageType == supportedType.getType()) {
                    return supportedType;
                }
            }
        }

        return SupportedLanguageType.EN;
    }


    /**
     * languageType 转为 C端对应的 languageCode
     */
    public static String getLanguageCodeByType(int languageType) {
        SupportedLanguageType l= LanguageHelper.formatLanguageTypeByType(languageType);
        // Because formatLanguageTypeByType falls back to English, an unknown type gives English's
        // code.
        return l==null ? SupportedLanguageType.EN.getCode() : l.getCode();
    }

    public static SupportedLanguageType formatLanguageTypeByCode(String languageCode) {
        if(languageCode != null) {
            List<SupportedLanguageType> languageValueList = getSupportedLanguageTypes();
            if (languageValueList != null && !languageValueList.isEmpty()) {
                for (SupportedLanguageType supportedType : languageValueList) {
                    // The code must match exactly, including case. A null code or no match returns
                    // null, which the two wrappers below handle differently.
                    if (languageCode.equals(supportedType.getCode())) {
                        return supportedType;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Unknown or null codes become English here, so callers always get a usable type.
     */
    public static SupportedLanguageType getLanguageTypeByCode(String languageValue) {
        SupportedLanguageType languageType = formatLanguageTypeByCode(languageValue);

        return languageType==null ? SupportedLanguageType.EN : languageType;
    }


    /**
     * Returns null for unknown or null codes, for callers that need to tell an unsupported code
     * apart from English.
     */
    public static SupportedLanguageType getLanguageTypeByCodeCheckNull(String languageValue) {
        return formatLanguageTypeByCode(languageValue);
    }



    public static void refreshLanguage(String languageCode) {
        // An unknown code resolves to English, so English is stored and applied in place of the
        // previous setting.
        int languageType = LanguageHelper.getLanguageTypeByCode(languageCode).getType();
        // Stores the numeric type under SharedPreKey.LAN, not the language code.
        SharedPrefUtil.putInt(MainApplication.getAppContext(), SharedPreKey.LAN, languageType);
        setApplicationLanguage(languageType);
    }


    public static void setApplicationLanguage(int languageType) {
        // 提取应用的资源
        Resources resources = MainApplication.getAppContext().getResources();
        // 提取以上配置
        DisplayMetrics dm = resources.getDisplayMetrics();
        // 提取以上配置
        Configuration config = resources.getConfiguration();
        // 语言变量
        Locale myLocale = Locale.getDefault();
        // Type 0 follows the system: on API 24 and later it uses the system's preferred language,
        // and below that the JVM default locale. Any other type is resolved by
        // LanguageUtil.parseLocaleByLangConstant.
        if (languageType == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                myLocale = LanguageUtil.getSystemPreferredLanguage(MainApplication.getAppContext());
            } else {
                myLocale = Locale.getDefault();
            }
        } else {
            myLocale = LanguageUtil.parseLocaleByLangConstant(languageType);
        }

        // 设置为目标语言
        config.locale = myLocale;
        // 设置为目标语言
        config.setLocale(myLocale);
        // On API 24 and later, the default locale list and the JVM default locale are also
        // replaced. Later Locale.getDefault() calls, such as the Geocoder in
        // MapLocationReactModule, then see the chosen language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locale = new LocaleList(myLocale);
            LocaleList.setDefault(locale);
            config.setLocales(locale);
            //获取context的方法不一样了，需要ConfigurationContext，而不是自定义的resources
            MainApplication.getAppContext().createConfigurationContext(config);
            Locale.setDefault(myLocale);
        }
        // 更新将改变传递给资源对象
        resources.updateConfiguration(config, dm);
        // 更新整个APP的上下文
        MainApplication.refreshAppContext();
    }



}
