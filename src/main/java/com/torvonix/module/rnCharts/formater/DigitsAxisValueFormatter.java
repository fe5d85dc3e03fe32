/*
 * Formats axis values with DecimalFormat under the default locale; one formatter holds one
 * setting, so an axis needing other digits needs its own.
 */
package com.torvonix.module.rnCharts.formater;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Axis labels with a fixed number of decimals and no grouping.
 */
public class DigitsAxisValueFormatter implements IAxisValueFormatter {
    private final DecimalFormat mFormat = new DecimalFormat();

    /**
     * With digits 2, 1234.5 becomes 1234.50 and 1000000 prints without separators; the decimal
     * mark follows the locale.
     */
    public DigitsAxisValueFormatter(int digits) {
        mFormat.setGroupingUsed(false);
        mFormat.setMinimumFractionDigits(digits);
        mFormat.setMaximumFractionDigits(digits);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return mFormat.format(value);
    }
}
