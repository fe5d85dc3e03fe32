/*
 * Wraps an MPAndroidChart bar chart for React Native: it inflates the chart layout, installs a
 * custom renderer, styles the axes and turns touch callbacks into events for JavaScript. Selecting
 * a bar widens the touch to its whole integer x slot and gathers each data set's entry in that
 * slot. It sends their values with a timestamp as "highlightChanged"; clearing the selection sends
 * the same event with no values, and dragging at an edge sends "gestureChangeDate". Callers set
 * the period type, the empty-data flag and the current name, which shape or suppress these events.
 */
package com.torvonix.module.rnCharts;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.deyesolar.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.torvonix.module.rnCharts.bean.ChartDataExtra;
import com.torvonix.module.rnCharts.chart.IGenBarChart;
import com.torvonix.module.rnCharts.listener.IGenChartGestureWrapper;
import com.torvonix.module.rnCharts.view.render.IGENBarChartRenderer;

import java.util.HashMap;
import java.util.Map;

public class MPBarChart extends RelativeLayout {
    private IGenBarChart mChartView;

    /**
     * Copied into every highlight event as "periodType"; this class reads it nowhere else.
     */
    private int mPeriodType = 0;

    private String mCurrentName; //当前手指触摸的是哪条线的名字

    /**
     * While true, both selection callbacks return at once, so no highlight events leave the view
     * and the highlight map is not touched.
     */
    private boolean isEmptyData = false;

    /**
     * Last Highlight per name; a null value means that name's selection was cleared.
     */
    private Map<String, Highlight> mHighlightMap = new HashMap<>();

    public MPBarChart(Context context) {
        this(context, null);
    }


    public MPBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MPBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getPeriodType() {
        return mPeriodType;
    }

    public void setPeriodType(int mPeriodType) {
        this.mPeriodType = mPeriodType;
    }

    public boolean isEmptyData() {
        return isEmptyData;
    }

    public void setEmptyData(boolean emptyData) {
        isEmptyData = emptyData;
    }

    private void init(Context context) {
        // Attaching to this view makes the inflated layout its child, and the returned view is
        // this wrapper, so the lookup below searches the new children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_bar_chart, this, true);
        // The layout must hold an IGenBarChart under this id, since the field type requires it.
        mChartView = view.findViewById(R.id.bar_chart);
        // The renderer is built from the chart's own animator and viewport handler, so it uses the
        // same animation state and coordinate mapping as the chart.
        IGENBarChartRenderer renderer = new IGENBarChartRenderer(mChartView, mChartView.getAnimator(), mChartView.getViewPortHandler());
        mChartView.setRenderer(renderer);
        initCharts();

    }

    private void initCharts() {
        mChartView.setBackgroundColor(Color.WHITE);
        // With per-drag highlighting off, a drag pans the chart instead of moving the selection.
        mChartView.setHighlightPerDragEnabled(false);
        // no description text
        mChartView.getDescription().setEnabled(false);

        mChartView.getLegend().setEnabled(false);
        mChartView.setDoubleTapToZoomEnabled(false);


        // Only horizontal zoom is allowed; bar heights keep their scale.
        mChartView.setScaleYEnabled(false);
        mChartView.setDrawBorders(false);
        mChartView.setDrawBorders(true);
        mChartView.setBorderColor(Color.parseColor("#E5E5E8"));
        mChartView.setBorderWidth(0.5f);

        mChartView.setMinOffset(18f);

        XAxis xAxis = mChartView.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.TRANSPARENT);
        xAxis.setGridColor(Color.parseColor("#E5E5E8"));
        xAxis.setTextColor(Color.parseColor("#92959C"));
        xAxis.setGridLineWidth(0.5f);

        YAxis leftAxis = mChartView.getAxisLeft();
        leftAxis.setGridColor(Color.parseColor("#E5E5E8"));
        leftAxis.setGridLineWidth(0.5f);
        leftAxis.setTextColor(Color.parseColor("#92959C"));
        leftAxis.setAxisLineColor(Color.TRANSPARENT);

        leftAxis.setUnitYOffset(12);

        YAxis rightAxis = mChartView.getAxisRight();
        rightAxis.setGridColor(Color.TRANSPARENT);
        rightAxis.setTextColor(Color.parseColor("#92959C"));
        rightAxis.setAxisLineColor(Color.TRANSPARENT);
        // The right axis is styled but disabled, so those settings only show if it is enabled
        // again.
        rightAxis.setEnabled(false);
        rightAxis.setUnitYOffset(12);

        // Stops zooming in once one x unit, one bar slot, fills the visible range.
        mChartView.setVisibleXRangeMinimum(1);
        // An empty string means an empty chart draws no placeholder text.
        mChartView.setNoDataText("");
        mChartView.setOnChartGestureListener(new IGenChartGestureWrapper() {
            @Override
            public void onEdgeDrag(MotionEvent me, int edgeIndex) {
                super.onEdgeDrag(me, edgeIndex);
                Log.e("DRAG", "边缘拖动 onEdgeDrag: " + edgeIndex);
                WritableMap event = Arguments.createMap();
                // A positive edge index reports true; zero or a negative index reports false.
                event.putBoolean("changeData", edgeIndex > 0);
                ReactContext reactContext = (ReactContext) getContext();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "gestureChangeDate",
                        event);
            }
        });
        mChartView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (isEmptyData)
                    return;
                if (!TextUtils.isEmpty(mCurrentName)) {
                    // Records the selection under the name of the series being touched, but only
                    // if a caller has set one.
                    updateHighlight(mCurrentName, h);
                }

                // Truncating and then adding 0.5 aims at the middle of the bar's integer slot: an
                // entry at x = 3.2 gives 3, then the target 3.5, so every set is probed in slot 3.
                int pointX = (int) e.getX();
                float targetX = (float) (pointX + 0.5);
                handleGroupHighlightChange(targetX);
            }

            @Override
            public void onNothingSelected() {
                if (isEmptyData)
                    return;
                if (!TextUtils.isEmpty(mCurrentName)) {
                    updateHighlight(mCurrentName, null);
                }
                // A null map yields an event whose highlight holds only periodType, which tells JS
                // the selection is gone.
                sendNativeEvent(null);
            }
        });
    }

    /**
     * Collects the entry in the same integer slot as targetX, keyed by its data set label. Sets
     * whose nearest entry falls in another slot, and empty sets, are left out. When two sets share
     * a label, only the later one is kept.
     */
    private void handleGroupHighlightChange(float targetX) {
        Map<String, Entry> entryMap = new HashMap<>();
        for (int i = 0; i < mChartView.getBarData().getDataSets().size(); i++) {
            IBarDataSet iBarDataSet = mChartView.getBarData().getDataSets().get(i);
            // NaN as the closest-to-y value makes the lookup match on x alone.
            Entry tempEntry = iBarDataSet.getEntryForXValue(targetX, Float.NaN);
            // The nearest entry can lie in a neighbouring slot, so comparing floors keeps only
            // same-slot entries: for target 3.5 an entry at 3.0 passes and one at 4.0 does not.
            if (tempEntry != null && Math.floor(targetX) == Math.floor(tempEntry.getX())) {
                entryMap.put(iBarDataSet.getLabel(), tempEntry);
            }
        }
        sendNativeEvent(entryMap);
    }

    public BarChart getBarChart() {
        return mChartView;
    }


    /**
     * Builds one key per series label holding its value, plus "x" and "timeStamp" from the first
     * usable entry. "periodType" is added on every call.
     */
    public void sendNativeEvent(Map<String, Entry> highlightEntryMap) {
        WritableMap data = Arguments.createMap();
        if (highlightEntryMap != null && highlightEntryMap.size() > 0) {
            boolean haveSetXTimeStamp = false;
            for (Map.Entry<String, Entry> entry : highlightEntryMap.entrySet()) {
                // Entries without a ChartDataExtra payload are skipped entirely and contribute
                // neither a value nor a timestamp.
                if (entry.getValue().getData() != null) {
                    if (entry.getValue().getData() instanceof ChartDataExtra) {
                        ChartDataExtra chartDataExtra = (ChartDataExtra) entry.getValue().getData();
                        // A null value leaves this label out of the payload, but its timestamp can
                        // still be used.
                        if (chartDataExtra.getValue() != null) {
                            data.putDouble(entry.getKey(), chartDataExtra.getValue());
                        }
                        // Only the first qualifying entry in HashMap iteration order supplies x
                        // and timeStamp. That order is unspecified, so if the timestamps differ,
                        // which one is sent can vary.
                        if (!haveSetXTimeStamp) {
                            // Flooring reports the slot index: an entry at 3.5 is sent as 3.0.
                            data.putDouble("x", Math.floor(entry.getValue().getX()));
                            data.putString("timeStamp", chartDataExtra.getTimeStamp());
                            haveSetXTimeStamp = true;
                        }
                    }
                }
            }
        }
        data.putInt("periodType", mPeriodType);
        WritableMap resultMap = Arguments.createMap();
        resultMap.putMap("highlight", data);
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "highlightChanged",
                resultMap);
    }

    /**
     * Stores null as well, which marks a cleared selection.
     */
    public void updateHighlight(String name, Highlight h) {
        mHighlightMap.put(name, h);
    }

    public Highlight getHighlight(String name) {
        // Returns null both for an unknown name and for a name whose selection was cleared.
        if (mHighlightMap.containsKey(name)) {
            return mHighlightMap.get(name);
        }
        return null;
    }

    public String getCurrentName() {
        return mCurrentName;
    }

    /**
     * Sets the key under which the next selection or clear is saved; a null or empty name turns
     * off that bookkeeping.
     */
    public void setCurrentName(String currentName) {
        this.mCurrentName = currentName;
    }
}
