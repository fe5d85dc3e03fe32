/*
 * Masks uiMode with UI_MODE_NIGHT_MASK so only the night bits remain, then compares them with
 * UI_MODE_NIGHT_YES; an undefined night mode therefore counts as light.
 */
package com.calsaria.daltelix.module.rnlocalize;

import android.content.Context;
import android.content.res.Configuration;

/**
 * What the screens take from the system's localisation settings.
 */
public class RNLocalizeModule {

    /**
     * True when the UI is in night mode.
     */
    public static boolean checkIsDark(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
