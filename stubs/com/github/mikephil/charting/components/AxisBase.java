package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's axis base (the library is not served): the axis range (fixed or
 * taken from the data), where its labels go and how they read, and its grid.
 */
public abstract class AxisBase extends ComponentBase {
    /** Decimals of the label step, for a formatter that follows the axis. */
    public int mDecimals;

    /** The label values, set by calculate(). */
    public float[] mEntries = new float[0];

    public float mAxisMinimum;

    public float mAxisMaximum;

    private boolean mCustomAxisMin;

    private boolean mCustomAxisMax;

    private int mLabelCount = 6;

    private boolean mForceLabels;

    private float mGranularity = 1f;

    private boolean mGranularityEnabled;

    private boolean mCenterAxisLabels;

    /** The step between label values, set by calculate(). */
    private float mInterval;

    private boolean mDrawLabels = true;

    private int mGridColor = Color.GRAY;

    private float mGridLineWidth = 1f;

    private int mAxisLineColor = Color.GRAY;

    private DashPathEffect mGridDashPathEffect;

    private IAxisValueFormatter mValueFormatter;

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    /** The minimum is taken from the data again. */
    public void resetAxisMinimum() {
        mCustomAxisMin = false;
    }

    /** The maximum is taken from the data again. */
    public void resetAxisMaximum() {
        mCustomAxisMax = false;
    }

    /**
     * @param count 2 to 25 labels
     */
    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = false;
    }

    /**
     * @param force true spaces exactly count labels evenly from the minimum to the maximum
     */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        mForceLabels = force;
    }

    /**
     * The smallest step between two labels.
     */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    /**
     * Centred labels are drawn half a step after their value, between two grid lines.
     */
    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public float getGridLineWidth() {
        return mGridLineWidth;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /**
     * Without a formatter of its own, the axis writes its values with mDecimals decimals.
     */
    public IAxisValueFormatter getValueFormatter() {
        // A new default formatter is made on every call here, while MPAndroidChart stores the one
        // it makes.
        return mValueFormatter != null ? mValueFormatter : new DefaultAxisValueFormatter(mDecimals);
    }

    public String getFormattedLabel(int index) {
        return getValueFormatter().getFormattedValue(mEntries[index], this);
    }

    /**
     * Where the label of entry index is drawn, in axis values.
     */
    public float getLabelPosition(int index) {
        return mCenterAxisLabels ? mEntries[index] + mInterval / 2f : mEntries[index];
    }

    /**
     * Takes the range from the data where no minimum or maximum was set, then the label values.
     */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomAxisMin) {
            mAxisMinimum = dataMin;
        }
        if (!mCustomAxisMax) {
            mAxisMaximum = dataMax;
        }
        // When the range is empty or reversed, this stub only raises the maximum to the minimum
        // plus one, whereas MPAndroidChart widens an empty range by one on each side.
        if (mAxisMaximum <= mAxisMinimum) {
            mAxisMaximum = mAxisMinimum + 1f;
        }
        // This stub works out the label values here; in MPAndroidChart, calculate only sets the
        // range and the axis renderer computes the entries.
        computeAxisValues();
    }

    private void computeAxisValues() {
        float range = mAxisMaximum - mAxisMinimum;
        if (mForceLabels) {
            mInterval = range / (mLabelCount - 1);
            mEntries = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++) {
                mEntries[i] = mAxisMinimum + i * mInterval;
            }
        } else {
            // A round step (1, 2 or 5 times a power of ten) giving about mLabelCount labels.
            double raw = range / mLabelCount;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            // This stub picks a step of only 1, 2, 5 or 10 times the magnitude, so a raw 0.3 with
            // magnitude 0.1 becomes 0.5. MPAndroidChart keeps the rounded leading digit, so 0.3
            // stays, and it moves to the next power of ten only above 5.
            double interval = raw <= magnitude ? magnitude : raw <= 2 * magnitude ? 2 * magnitude
                    : raw <= 5 * magnitude ? 5 * magnitude : 10 * magnitude;
            if (mGranularityEnabled && interval < mGranularity) {
                interval = mGranularity;
            }
            double first = Math.ceil(mAxisMinimum / interval) * interval;
            int count = 0;
            for (double value = first; value <= mAxisMaximum; value += interval) {
                count++;
            }
            mEntries = new float[count];
            for (int i = 0; i < count; i++) {
                mEntries[i] = (float) (first + i * interval);
            }
            mInterval = (float) interval;
        }
        mDecimals = mInterval < 1f ? (int) Math.ceil(-Math.log10(mInterval)) : 0;
    }
}
