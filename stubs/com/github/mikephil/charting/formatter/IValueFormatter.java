package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart's value label formatter (the library is not served): the text drawn
 * at an entry.
 */
public interface IValueFormatter {
    /**
     * The library's method also takes the data set index and the view port handler.
     */
    String getFormattedValue(float value, Entry entry);
}
