package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's y axis (the library is not served), with the unit the fork the
 * app was written for draws above the axis labels.
 */
public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private String mUnit;

    private int mUnitYOffset;

    public void setUnit(String unit) {
        mUnit = unit;
    }

    public String getUnit() {
        return mUnit;
    }

    /**
     * @param offset dp between the unit and the top of the axis
     */
    public void setUnitYOffset(int offset) {
        mUnitYOffset = offset;
    }

    public int getUnitYOffset() {
        return mUnitYOffset;
    }

    /**
     * From the data, the axis starts at zero or below and leaves a tenth of the range free above.
     */
    @Override
    public void calculate(float dataMin, float dataMax) {
        // MPAndroidChart neither pulls zero into the range nor pads only the top: it pads a tenth
        // of the range both below and above.
        float min = Math.min(0f, dataMin);
        super.calculate(min, dataMax + (dataMax - min) * 0.1f);
    }
}
