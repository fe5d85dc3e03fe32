package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * Stand-in for MPAndroidChart's data set interface (the library is not served).
 */
public interface IDataSet<T extends Entry> {
    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /**
     * The entry nearest to xValue; among entries at that x, the one nearest to closestToY unless
     * it is NaN. Null when the set is empty.
     */
    T getEntryForXValue(float xValue, float closestToY);

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    boolean isDrawValuesEnabled();

    /**
     * Null writes the plain value.
     */
    IValueFormatter getValueFormatter();

    float getValueTextSize();
}
