package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's data renderer (the library is not served): draws a chart's data
 * sets, their value labels and the highlighted entries.
 */
public abstract class DataRenderer {
    protected final ChartAnimator mAnimator;

    protected final ViewPortHandler mViewPortHandler;

    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final BarLineChartBase<?> mChart;

    public DataRenderer(BarLineChartBase<?> chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    public abstract void drawData(Canvas c);

    public abstract void drawHighlighted(Canvas c, Highlight[] indices);

    /**
     * Writes each value through its set's formatter, just above its entry.
     */
    public void drawValues(Canvas c) {
        float density = mChart.getResources().getDisplayMetrics().density;
        for (IDataSet<? extends Entry> set : mChart.getData().getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mRenderPaint.setStyle(Paint.Style.FILL);
            // The text takes the set's line color. The library uses the set's value text color,
            // which is black unless changed.
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setTextSize(set.getValueTextSize() * density);
            mRenderPaint.setTextAlign(Paint.Align.CENTER);
            IValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = mChart.getPixelForX(entry.getX());
                if (x < mViewPortHandler.getContentRect().left || x > mViewPortHandler.getContentRect().right) {
                    continue;
                }
                float y = mChart.getPixelForY(entry.getY() * mAnimator.getPhaseY(), set.getAxisDependency());
                String text = formatter == null ? String.valueOf(entry.getY()) : formatter.getFormattedValue(entry.getY(), entry);
                // Every chart type gets a fixed 4 dp lift. The library spaces line values by
                // circle radius and bar values by their own offset.
                c.drawText(text, x, y - 4f * density, mRenderPaint);
            }
        }
    }
}
