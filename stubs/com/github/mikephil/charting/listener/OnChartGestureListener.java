package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/**
 * Stand-in for MPAndroidChart's gesture listener (the library is not served): the chart's taps,
 * drags and x zooms.
 */
public interface OnChartGestureListener {
    /**
     * The library's listener also has gesture start, gesture end, long-press, double-tap and fling
     * callbacks.
     */
    void onChartSingleTapped(MotionEvent me);

    /**
     * @param dX pixels the finger moved along x
     */
    void onChartTranslate(MotionEvent me, float dX, float dY);

    void onChartScale(MotionEvent me, float scaleX, float scaleY);
}
