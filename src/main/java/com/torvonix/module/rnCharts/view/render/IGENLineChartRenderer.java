/*
 * Line renderer that adds no behaviour of its own: the constructor hands chart, animator and view
 * port handler to LineChartRenderer, so lines draw exactly as the library draws them.
 */
package com.torvonix.module.rnCharts.view.render;

import android.content.Context;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The line renderer of MPLineChart: plain lines.
 */
public class IGENLineChartRenderer extends LineChartRenderer {
    public IGENLineChartRenderer(Context context, LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
