/*
 * Persists a base URL in shared preferences under SharedPreKey.BASE_URL and reads it back, passing
 * the fixed formatBaseUrl value as the default for the read.
 */
package com.torvonix.help;

import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.torvonix.MainApplication;
import com.torvonix.constant.SharedPreKey;

public class BaseUrlHelper {

    /**
     * 保存baseUrl
     */
    public static void saveBaseUrlFromRN(String url) {
        SharedPrefUtil.putString(MainApplication.getAppContext(), SharedPreKey.BASE_URL, url);
    }

    /**
     * 获取baseUrl，未保存时使用默认值
     */
    public static String getBaseUrlFromRN() {
        // formatBaseUrl is evaluated on every read, whether or not a URL was saved.
        return SharedPrefUtil.getString(MainApplication.getAppContext(), SharedPreKey.BASE_URL, formatBaseUrl());
    }

    /**
     * 默认baseUrl
     */
    public static String formatBaseUrl() {
        return "https://api.portal.example";
    }

}
