package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Stand-in for MPAndroidChart's highlighter (the library is not served): of each set's entry
 * nearest to the touched x, the one nearest to the touch on screen.
 */
public class ChartHighlighter<T extends BarLineChartBase<?>> {
    protected final T mChart;

    public ChartHighlighter(T chart) {
        mChart = chart;
    }

    /**
     * @return null when the chart has no entry
     */
    public Highlight getHighlight(float x, float y) {
        ChartData<?> data = mChart.getData();
        if (data == null) {
            return null;
        }
        float xValue = mChart.getValueForTouchX(x);
        Highlight closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            Entry entry = set.getEntryForXValue(xValue, Float.NaN);
            if (entry == null) {
                continue;
            }
            double distance = Math.hypot(mChart.getPixelForX(entry.getX()) - x,
                    mChart.getPixelForY(entry.getY(), set.getAxisDependency()) - y);
            // There is no distance limit here, so any touch near data selects. The library drops
            // entries beyond the chart's maximum highlight distance.
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = new Highlight(entry.getX(), entry.getY(), i, -1);
            }
        }
        return closest;
    }
}
