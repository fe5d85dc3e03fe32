/*
 * Builds Intents for platform settings screens without starting them; callers hand them to
 * startActivity.
 */
package com.draradex.commonutil.apputil;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents for the system settings screens.
 */
public class CompatUtil {

    /**
     * The details page of an app, where its permissions are granted.
     */
    public static Intent openApplicationSettings(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme together with the package name picks which app's details page
        // opens.
        intent.setData(Uri.fromParts("package", packageName, null));
        return intent;
    }

    public static Intent openWiFiSettings() {
        return new Intent(Settings.ACTION_WIFI_SETTINGS);
    }
}
