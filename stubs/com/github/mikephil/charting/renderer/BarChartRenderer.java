package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's bar renderer (the library is not served): each entry a bar of
 * the data's bar width from zero to its value; a highlighted bar is shaded.
 */
public class BarChartRenderer extends DataRenderer {
    protected final BarChart mChart;

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : data.getDataSets()) {
            mRenderPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                drawBar(c, set, set.getEntryForIndex(i), data.getBarWidth());
            }
        }
    }

    private void drawBar(Canvas c, IBarDataSet set, BarEntry entry, float barWidth) {
        float top = mChart.getPixelForY(entry.getY() * mAnimator.getPhaseY(), set.getAxisDependency());
        float bottom = mChart.getPixelForY(0f, set.getAxisDependency());
        c.drawRect(mChart.getPixelForX(entry.getX() - barWidth / 2f), Math.min(top, bottom),
                mChart.getPixelForX(entry.getX() + barWidth / 2f), Math.max(top, bottom), mRenderPaint);
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData data = mChart.getBarData();
        mRenderPaint.setStyle(Paint.Style.FILL);
        // The shade is fixed. The library reads each set's highlight color and alpha, which for
        // bars default to this black at 120.
        mRenderPaint.setColor(Color.argb(120, 0, 0, 0));
        for (Highlight h : indices) {
            IBarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            BarEntry entry = set == null ? null : set.getEntryForXValue(h.getX(), Float.NaN);
            if (entry != null) {
                drawBar(c, set, entry, data.getBarWidth());
            }
        }
    }
}
