package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's chart data (the library is not served): the data sets in the
 * order given, and the range their entries cover.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> mDataSets;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        return range(null, true, true);
    }

    public float getXMax() {
        return range(null, true, false);
    }

    /**
     * Over the sets on that axis; over all sets when none is on it.
     */
    public float getYMin(YAxis.AxisDependency dependency) {
        return range(hasSetOn(dependency) ? dependency : null, false, true);
    }

    public float getYMax(YAxis.AxisDependency dependency) {
        return range(hasSetOn(dependency) ? dependency : null, false, false);
    }

    private boolean hasSetOn(YAxis.AxisDependency dependency) {
        for (T set : mDataSets) {
            if (set.getAxisDependency() == dependency && set.getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 0 when there are no entries.
     */
    private float range(YAxis.AxisDependency dependency, boolean x, boolean min) {
        // Worked out over the entries on every call, so x values moved by groupBars count at once.
        // MPAndroidChart caches the range until notifyDataChanged, and with no entries it leaves
        // the minimum at Float.MAX_VALUE and the maximum at -Float.MAX_VALUE rather than 0.
        float result = Float.NaN;
        for (T set : mDataSets) {
            if (dependency != null && set.getAxisDependency() != dependency) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                float value = x ? set.getEntryForIndex(i).getX() : set.getEntryForIndex(i).getY();
                if (Float.isNaN(result) || (min ? value < result : value > result)) {
                    result = value;
                }
            }
        }
        return Float.isNaN(result) ? 0f : result;
    }
}
