/*
 * Multiplies and divides doubles through BigDecimal, so that scaling by a ratio avoids binary
 * floating-point error.
 */
package com.draradex.localmode.deye_5408_full.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic for register values and their ratios, so that 950 * 0.001 gives 0.95
 * and 0.95 / 0.001 gives 950.
 */
public final class StringUtils {

    /**
     * Division keeps ten decimal places and rounds half up; e.g. 1 / 3 gives 0.3333333333, where
     * an unscaled non-terminating quotient would throw ArithmeticException.
     */
    private static final int DIVIDE_SCALE = 10;

    private StringUtils() {
    }

    public static double multiply(double value, double ratio) {
        // BigDecimal.valueOf uses the double's shortest string form, so 0.001 stays 0.001 rather
        // than its binary expansion.
        return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(ratio)).doubleValue();
    }

    public static double divide(double value, double ratio) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(ratio), DIVIDE_SCALE, RoundingMode.HALF_UP).doubleValue();
    }
}
