/*
 * Logs a caught Throwable to logcat, then reports it to Bugly.
 */
package com.torvonix.util;

import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class ExceptionUtil {
    private static final String TAG = "ExceptionUtil";

    /**
     * Logs a caught exception and hands it to the crash reporter; never throws.
     */
    public static void handleException(Throwable throwable) {
        // A null throwable is ignored.
        if (throwable == null) {
            return;
        }
        // Logging comes first, so the trace is kept even when reporting fails.
        Log.e(TAG, "caught exception", throwable);
        try {
            CrashReport.postCatchedException(throwable);
        } catch (Throwable ignored) {
            // The crash reporter is not up yet.
        }
    }
}
