/*
 * Formats chart values through one DecimalFormat set up in the constructor; getFormattedValue
 * ignores the entry, formats only the float and uses the default locale's decimal separator.
 */
package com.torvonix.module.rnCharts.formater;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Bar value labels with a fixed number of decimals, rounded the given way, without grouping.
 */
public class DigitsValueFormatter implements IValueFormatter {
    private final DecimalFormat mFormat = new DecimalFormat();

    public DigitsValueFormatter(int digits, RoundingMode roundingMode) {
        mFormat.setGroupingUsed(false);
        // Equal minimum and maximum force exactly digits decimals: digits 2 with HALF_UP turns
        // 3.456 into "3.46" and 3 into "3.00".
        mFormat.setMinimumFractionDigits(digits);
        mFormat.setMaximumFractionDigits(digits);
        mFormat.setRoundingMode(roundingMode);
    }

    @Override
    public String getFormattedValue(float value, Entry entry) {
        return mFormat.format(value);
    }
}
