package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's entry (the library is not served): one point, with the caller's
 * own data attached.
 */
public class Entry {
    private float mX;

    /**
     * Final here, while the library's Entry can change y through setY.
     */
    private final float mY;

    private final Object mData;

    public Entry(float x, float y, Object data) {
        mX = x;
        mY = y;
        mData = data;
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public Object getData() {
        return mData;
    }
}
