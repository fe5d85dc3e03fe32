/*
 * Bar renderer that draws like BarChartRenderer but can turn its highlight drawing off. The flag
 * is read on every draw, so a change shows at the next redraw.
 */
package com.torvonix.module.rnCharts.view.render;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Bar renderer whose highlight can be hidden, as for the placeholder bars.
 */
public class IGENBarChartRenderer extends BarChartRenderer {
    /**
     * True by default, so highlights draw as usual until setShowHighlight(false) is called.
     */
    private boolean mShowHighlight = true;

    public IGENBarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * @param showHighlight false draws no highlight
     */
    public void setShowHighlight(boolean showHighlight) {
        mShowHighlight = showHighlight;
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        // When off, the highlights are only left undrawn; which entries count as highlighted is
        // still up to the chart.
        if (mShowHighlight) {
            super.drawHighlighted(c, indices);
        }
    }
}
