package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's line renderer (the library is not served): each set a line
 * through its entries (straight or horizontal bezier), filled below if asked, with circles if
 * asked; a highlight is a vertical line.
 */
public class LineChartRenderer extends DataRenderer {
    protected final LineChart mChart;

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        float density = mChart.getResources().getDisplayMetrics().density;
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path path = new Path();
            float previousX = 0f;
            float previousY = 0f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = mChart.getPixelForX(entry.getX());
                float y = mChart.getPixelForY(entry.getY() * mAnimator.getPhaseY(), set.getAxisDependency());
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float middle = (previousX + x) / 2f;
                    path.cubicTo(middle, previousY, middle, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                previousX = x;
                previousY = y;
            }
            mRenderPaint.setColor(set.getColor());
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                // The fill goes down to the content bottom in the line color. The library's
                // default fill stops at zero or the axis edge and uses the set's own fill color.
                float bottom = mViewPortHandler.getContentRect().bottom;
                fill.lineTo(previousX, bottom);
                fill.lineTo(mChart.getPixelForX(set.getEntryForIndex(0).getX()), bottom);
                fill.close();
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setAlpha(85);
                c.drawPath(fill, mRenderPaint);
                mRenderPaint.setAlpha(255);
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getLineWidth() * density);
            c.drawPath(path, mRenderPaint);
            if (set.isDrawCirclesEnabled()) {
                drawCircles(c, set, density);
            }
        }
    }

    private void drawCircles(Canvas c, ILineDataSet set, float density) {
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            float x = mChart.getPixelForX(entry.getX());
            float y = mChart.getPixelForY(entry.getY() * mAnimator.getPhaseY(), set.getAxisDependency());
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getCircleColor());
            // The radii are fixed at 4 dp and 2 dp, while the library reads both from the set.
            c.drawCircle(x, y, 4f * density, mRenderPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mRenderPaint.setColor(Color.WHITE);
                c.drawCircle(x, y, 2f * density, mRenderPaint);
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        RectF content = mViewPortHandler.getContentRect();
        mRenderPaint.setStyle(Paint.Style.STROKE);
        // The line is 1 dp wide. The library uses the set's highlight line width and by default
        // also draws a horizontal line.
        mRenderPaint.setStrokeWidth(mChart.getResources().getDisplayMetrics().density);
        for (Highlight h : indices) {
            ILineDataSet set = mChart.getLineData().getDataSetByIndex(h.getDataSetIndex());
            if (set == null) {
                continue;
            }
            float x = mChart.getPixelForX(h.getX());
            mRenderPaint.setColor(set.getHighLightColor());
            mRenderPaint.setPathEffect(set.getDashPathEffectHighlight());
            c.drawLine(x, content.top, x, content.bottom, mRenderPaint);
            mRenderPaint.setPathEffect(null);
        }
    }
}
