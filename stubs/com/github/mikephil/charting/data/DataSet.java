package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's data set (the library is not served): the entries in the order
 * given, under a label, with how they are drawn.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final List<T> mEntries;

    private final String mLabel;

    private int mColor = Color.rgb(140, 234, 255);

    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    private boolean mDrawValues = true;

    private IValueFormatter mValueFormatter;

    private float mValueTextSize = 10f;

    public DataSet(List<T> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public T getEntryForXValue(float xValue, float closestToY) {
        // A full linear scan, so entries need not be sorted by x, unlike MPAndroidChart, which
        // binary-searches sorted entries.
        T closest = null;
        for (T entry : mEntries) {
            if (closest == null) {
                closest = entry;
                continue;
            }
            float distance = Math.abs(entry.getX() - xValue);
            float closestDistance = Math.abs(closest.getX() - xValue);
            if (distance < closestDistance || distance == closestDistance && !Float.isNaN(closestToY)
                    && Math.abs(entry.getY() - closestToY) < Math.abs(closest.getY() - closestToY)) {
                closest = entry;
            }
        }
        return closest;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    /**
     * The stand-in draws no icons.
     */
    public void setDrawIcons(boolean enabled) {
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        // Null when none was set, whereas MPAndroidChart then returns its default formatter.
        return mValueFormatter;
    }

    /**
     * @param size dp
     */
    public void setValueTextSize(float size) {
        // Stored in dp as given, while MPAndroidChart converts it to pixels and defaults to 17.
        mValueTextSize = size;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }
}
