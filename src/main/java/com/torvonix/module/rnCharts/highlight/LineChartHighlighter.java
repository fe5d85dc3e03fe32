/*
 * Touch highlighter for line charts. It turns the touch's pixel x into a chart x value, asks every
 * data set for its entry nearest that x, and keeps the closest one; the touch's y plays no part.
 */
package com.torvonix.module.rnCharts.highlight;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Picks, for a touch, the entry nearest to the touched x over all lines, whatever its y; the
 * first line wins a tie.
 */
public class LineChartHighlighter extends ChartHighlighter<LineChart> {
    public LineChartHighlighter(LineChart chart) {
        super(chart);
    }

    @Override
    public Highlight getHighlight(float x, float y) {
        LineData data = mChart.getLineData();
        // No data yields no highlight.
        if (data == null) {
            return null;
        }
        float xValue = mChart.getValueForTouchX(x);
        Highlight closest = null;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            // NaN as the y hint makes the set choose by x alone.
            Entry entry = set.getEntryForXValue(xValue, Float.NaN);
            // Strict less-than: with x at 4.6, set 0's entry at 5 (off by 0.4) beats set 1's entry
            // at 4 (off by 0.6).
            if (entry != null && (closest == null || Math.abs(entry.getX() - xValue) < Math.abs(closest.getX() - xValue))) {
                // Stack index -1: the highlight names no stacked value.
                closest = new Highlight(entry.getX(), entry.getY(), i, -1);
            }
        }
        return closest;
    }
}
