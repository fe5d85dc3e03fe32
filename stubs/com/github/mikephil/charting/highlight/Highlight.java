package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's highlight (the library is not served): a selected x in one data
 * set.
 */
public class Highlight {
    private final float mX;

    private final float mY;

    private final int mDataSetIndex;

    /**
     * @param dataIndex the entry's index in its set; the chart finds the entry by x, so it is not
     *                  kept
     */
    public Highlight(float x, float y, int dataSetIndex, int dataIndex) {
        mX = x;
        mY = y;
        mDataSetIndex = dataSetIndex;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    /**
     * Same set, same x.
     */
    public boolean equalTo(Highlight h) {
        // The library also requires the same stack index and data index.
        return h != null && h.mDataSetIndex == mDataSetIndex && h.mX == mX;
    }
}
