/*
 * Same wiring as the bar chart: the line chart handles each touch, then its EdgeDragDetector sees
 * it.
 */
package com.torvonix.module.rnCharts.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;

/**
 * A LineChart that reports a drag past either end of its x range (see EdgeDragDetector).
 */
public class IGenLineChart extends LineChart {
    private final EdgeDragDetector mEdgeDragDetector = new EdgeDragDetector(this);

    public IGenLineChart(Context context) {
        super(context);
    }

    public IGenLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The chart moves its viewport before the detector compares the visible x range with the
        // data's ends; the detector never changes the value returned.
        boolean handled = super.onTouchEvent(event);
        mEdgeDragDetector.onTouchEvent(event);
        return handled;
    }
}
