/*
 * Converts dp to pixels by screen density, rounding positive values half up: 3 dp at density 1.5
 * gives 4.5 plus 0.5, which is 5.
 */
package com.draradex.commonutil.viewutil;

import android.content.Context;

public class SizeUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
