package com.draradex.solar.flowdiagram;

import android.content.Context;

/**
 * Converts dp and sp to pixels with the context's display metrics, rounded to the nearest pixel.
 * The int overloads are there for Kotlin callers, which do not widen an Int to a Float.
 */
public class SizeUtils {

    private SizeUtils() {
    }

    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, int dpValue) {
        return dp2px(context, (float) dpValue);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int sp2px(Context context, int spValue) {
        return sp2px(context, (float) spValue);
    }
}
