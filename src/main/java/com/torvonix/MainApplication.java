/*
 * Supplies React Native's host, with developer support off and six packages, and sets up language,
 * ARouter and SoLoader at start. Static fields keep the application and a context for code outside
 * activities; refreshAppContext needs onCreate to have run. Third-party SDKs start separately,
 * once, when JS calls initThirdSDK.
 */
package com.torvonix;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calsaria.daltelix.help.LanguageHelper;
import com.calsaria.daltelix.module.SystemLocationReactPackage;
import com.calsaria.daltelix.module.logan.LoganPackage;
import com.dianping.logan.Logan;
import com.dianping.logan.LoganConfig;
import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.torvonix.constant.SharedPreKey;
import com.torvonix.help.BuglyHelper;
import com.torvonix.module.AppPackage;
import com.torvonix.module.systemLayout.SystemLayoutModulePackage;
import com.torvonix.module.wifilog.WifiLogPackage;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The app: hosts the React Native side and the native screens it opens.
 */
public class MainApplication extends Application implements ReactApplication {
    private static MainApplication sInstance;
    private static Context sAppContext;
    private static boolean sThirdSDKInited;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Off, so the bundled JS is loaded and no development server or dev menu is used.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Every native module and view manager the JS side can reach comes from these
            // packages; a new one has to be added here.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new AppPackage(),
                    new WifiLogPackage(),
                    new SystemLocationReactPackage(),
                    new LoganPackage(),
                    new SystemLayoutModulePackage()
            );
        }

        @Override
        protected String getJSMainModuleName() {
            // Names the JS entry module.
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: the static HTTP setup and the helpers read it.
        sInstance = this;
        sAppContext = this;
        // 0 is used when no language has been stored; SupportedLanguageType gives 0 as the system
        // language.
        LanguageHelper.setApplicationLanguage(SharedPrefUtil.getInt(this, SharedPreKey.LAN, 0));
        ARouter.init(this);
        // SoLoader must be ready before React Native loads its native libraries; false turns off
        // native exopackage.
        SoLoader.init(this, false);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Takes the context again after the resources' configuration changed.
     */
    public static void refreshAppContext() {
        // Needs onCreate to have set sInstance first.
        sAppContext = sInstance.getApplicationContext();
    }

    /**
     * Starts the third-party SDKs once; the JS side asks for it after the user agreed.
     */
    public static synchronized void initThirdSDK() {
        // The synchronized method and this flag make concurrent or repeated calls start the SDKs
        // once. The flag is set last, so a call that throws leaves it unset and a later call tries
        // again.
        if (sThirdSDKInited) {
            return;
        }
        BuglyHelper.initBugly(sAppContext);
        // Sends Logger's output to logcat.
        Logger.addLogAdapter(new AndroidLogAdapter());
        // No encryption key is set.
        String filesDir = sAppContext.getFilesDir().getAbsolutePath();
        // Logan caches in the files directory and writes its logs to a subfolder of it.
        Logan.init(new LoganConfig.Builder()
                .setCachePath(filesDir)
                .setPath(filesDir + File.separator + "logan_v1")
                .build());
        sThirdSDKInited = true;
    }
}
