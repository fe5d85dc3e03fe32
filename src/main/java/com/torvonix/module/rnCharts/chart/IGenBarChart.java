/*
 * Runs each touch through the chart's own handling first, then through an EdgeDragDetector.
 */
package com.torvonix.module.rnCharts.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarChart;

/**
 * A BarChart that reports a drag past either end of its x range (see EdgeDragDetector).
 */
public class IGenBarChart extends BarChart {
    private final EdgeDragDetector mEdgeDragDetector = new EdgeDragDetector(this);

    public IGenBarChart(Context context) {
        super(context);
    }

    public IGenBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs first so the visible range the detector reads already reflects this event's scroll;
        // the chart's own result is returned untouched.
        boolean handled = super.onTouchEvent(event);
        mEdgeDragDetector.onTouchEvent(event);
        return handled;
    }
}
