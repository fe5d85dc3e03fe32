/*
 * Base for chart gesture listeners: the callbacks here have empty bodies, so a subclass overrides
 * only the events it needs and the rest stay ignored. onEdgeDrag is not part of
 * OnChartGestureListener, so callers reach it only through this type.
 */
package com.torvonix.module.rnCharts.listener;

import android.view.MotionEvent;

import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * A chart gesture listener that does nothing, plus onEdgeDrag, which IGenBarChart and
 * IGenLineChart call when a drag goes on past either end of the x range. Override what you need.
 */
public class IGenChartGestureWrapper implements OnChartGestureListener {
    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
    }

    /**
     * @param edgeIndex greater than 0 past the high end of the x range, less than 0 past the low
     *                  end
     */
    public void onEdgeDrag(MotionEvent me, int edgeIndex) {
    }
}
