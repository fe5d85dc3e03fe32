/*
 * Tracks one gesture at a time from the chart's touch stream. DOWN records the start x and rearms,
 * a second finger disarms, and each MOVE compares the chart's visible x range with its data range.
 * The first drag found at an edge fires and disarms until the next DOWN.
 */
package com.torvonix.module.rnCharts.chart;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.torvonix.module.rnCharts.listener.IGenChartGestureWrapper;

/**
 * Watches a chart's one-finger drags: a drag that goes on towards an end of the x range while the
 * visible range already touches that end calls onEdgeDrag once per gesture on the chart's
 * listener, if it is an IGenChartGestureWrapper: 1 at the high end (finger moving left), -1 at
 * the low end (finger moving right).
 */
class EdgeDragDetector {
    private final BarLineChartBase<?> mChart;

    private final int mTouchSlop;

    private float mDownX;

    /**
     * Set once the gesture has fired or gained a second finger; only ACTION_DOWN clears it.
     */
    private boolean mDone;

    EdgeDragDetector(BarLineChartBase<?> chart) {
        mChart = chart;
        mTouchSlop = ViewConfiguration.get(chart.getContext()).getScaledTouchSlop();
    }

    /**
     * Called after the chart handled the event.
     */
    void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDone = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mDone = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not the last move: with a slop of 16 px, a finger
                // going from 300 to 280 gives dx -20 and counts.
                float dx = event.getX() - mDownX;
                if (mDone || mChart.getData() == null || Math.abs(dx) <= mTouchSlop) {
                    return;
                }
                int edgeIndex = 0;
                if (dx < 0 && mChart.getHighestVisibleX() >= mChart.getXChartMax()) {
                    edgeIndex = 1;
                } else if (dx > 0 && mChart.getLowestVisibleX() <= mChart.getXChartMin()) {
                    edgeIndex = -1;
                }
                // A drag not at an edge leaves mDone false, so a later move in the same gesture
                // can still fire once the chart has scrolled to the end.
                OnChartGestureListener listener = mChart.getOnChartGestureListener();
                if (edgeIndex != 0 && listener instanceof IGenChartGestureWrapper) {
                    mDone = true;
                    ((IGenChartGestureWrapper) listener).onEdgeDrag(event, edgeIndex);
                }
                break;
            default:
                break;
        }
    }
}
