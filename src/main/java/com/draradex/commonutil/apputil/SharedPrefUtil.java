/*
 * Saves and reads strings, ints and longs in one private preferences file, which is looked up anew
 * on every call. Writes use apply, which updates memory at once and reaches disk in the background
 * without reporting failure.
 */
package com.draradex.commonutil.apputil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, kept in one file.
 */
public class SharedPrefUtil {
    /**
     * Renaming this switches to a different, empty file, and values saved under the old name would
     * no longer be read.
     */
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as "" here.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }
}
