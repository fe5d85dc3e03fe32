/*
 * Configures Bugly crash reporting before starting it: the strategy carries the app version from
 * AppUtil and turns on ANR monitoring, native crash monitoring and log upload, and after
 * initialisation the BuglyLog cache is set to 12 * 1024 = 12288.
 */
package com.torvonix.help;

import android.content.Context;

import com.torvonix.util.AppUtil;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyHelper {

    /**
     * 初始化bugly
     */
    public static void initBugly(Context mContext) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mContext);
        strategy.setAppVersion(AppUtil.getVersionV(mContext));
        strategy.setEnableANRCrashMonitor(true);//开启ANR异常上报
        strategy.setEnableNativeCrashMonitor(true);
        strategy.setBuglyLogUpload(true);
        CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", false, strategy);
        BuglyLog.setCache(12 * 1024);
    }

}
