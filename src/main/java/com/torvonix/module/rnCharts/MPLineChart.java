/*
 * Wraps an MPAndroidChart line chart for React Native that shows one day on the x axis, counted in
 * seconds from 0 to 86400 and labelled as HH:mm. After inflating the layout it installs a custom
 * renderer, styles the chart, registers gesture and selection listeners and then a custom
 * highlighter. A selection collects, from every data set, the entry at exactly the selected x and
 * sends their values and a timestamp to JavaScript as "highlightChanged". Clearing the selection
 * sends that event with no values, and edge drags send "gestureChangeDate". Callers set the period
 * type, the empty-data flag and the current name, and the per-name highlight map keeps the last
 * selection for each name.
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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.torvonix.module.rnCharts.bean.ChartDataExtra;
import com.torvonix.module.rnCharts.chart.IGenLineChart;
import com.torvonix.module.rnCharts.highlight.LineChartHighlighter;
import com.torvonix.module.rnCharts.listener.IGenChartGestureWrapper;
import com.torvonix.module.rnCharts.view.render.IGENLineChartRenderer;

import java.util.HashMap;
import java.util.Map;

public class MPLineChart extends RelativeLayout {
    private IGenLineChart mChartView;

    /**
     * Defaults to 0 and is echoed as "periodType" in every highlight event.
     */
    private int mPeriodType;

    private String mCurrentName; //当前手指触摸的是哪条线的名字

    /**
     * While true, the selection callbacks return at once, so nothing is sent and the highlight map
     * is left untouched.
     */
    private boolean isEmptyData;

    /**
     * Last Highlight per name; null marks a cleared selection.
     */
    private Map<String, Highlight> mHighlightMap = new HashMap<>();

    public MPLineChart(Context context) {
        this(context, null);
    }

    public MPLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MPLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Attached to this view, so the lookup below searches the inflated children; the layout
        // must hold an IGenLineChart under this id.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_line_chart, this, true);
        mChartView = view.findViewById(R.id.line_chart);
        // Unlike the bar renderer, this one also takes the Context; it shares the chart's animator
        // and viewport handler.
        IGENLineChartRenderer renderer = new IGENLineChartRenderer(context, mChartView, mChartView.getAnimator(), mChartView.getViewPortHandler());
        mChartView.setRenderer(renderer);
        initCharts();
    }

    public boolean isEmptyData() {
        return isEmptyData;
    }

    public void setEmptyData(boolean emptyData) {
        isEmptyData = emptyData;
    }

    private void initCharts() {
        mChartView.getDescription().setEnabled(false);
        // Dragging pans the chart instead of sliding the highlight along the line.
        mChartView.setHighlightPerDragEnabled(false);
        // enable touch gestures
        mChartView.setTouchEnabled(true);
        mChartView.setGridBackgroundColor(Color.WHITE);
        // Grid background drawing is off, so the white grid background colour has no effect unless
        // it is turned on.
        mChartView.setDrawGridBackground(false);
        mChartView.setDragEnabled(true);
        mChartView.setScaleEnabled(true);
        // Double-tap zoom is off, but pinch zoom stays on; y scaling is turned off further down,
        // leaving x-only zoom.
        mChartView.setDoubleTapToZoomEnabled(false);
        mChartView.setDrawBorders(true);
        mChartView.setBorderColor(Color.parseColor("#E5E5E8"));
        mChartView.setBorderWidth(0.5f);
        mChartView.setMinOffset(18f);

        XAxis xAxis = mChartView.getXAxis();
        // A space length of zero leaves no gaps in the dash pattern, so grid lines draw solid.
        xAxis.enableGridDashedLine(10f, 0f, 0f);
        xAxis.setGridColor(Color.parseColor("#E5E5E8"));
        xAxis.setGridLineWidth(0.5f);
        xAxis.setAxisLineColor(Color.TRANSPARENT);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 将一天内的秒数格式化为 HH:mm
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Example: 45900 seconds gives 12 hours and 2700 leftover seconds, which is 45
                // minutes, so the label is "12:45".
                StringBuilder stringBuilder = new StringBuilder();
                // The cast truncates, so any fraction of an hour goes into the minutes part.
                int hours = (int) (value / 3600);
                // Seconds left within the current hour; the cast drops fractions of a second.
                int seconds = (int) ((value % 3600));//计算秒
                //不足10补零
                if (hours < 10) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(hours + ":");
                int minute = seconds / 60;
                if (minute < 10) {
                    stringBuilder.append("0" + minute);
                } else {
                    stringBuilder.append(minute + "");
                }
                return stringBuilder.toString();
            }
        });
        xAxis.setAxisMinimum(0);
        // 24 × 3600 = 86400 seconds, one full day.
        xAxis.setAxisMaximum(24f * 3600f);
        // Labels fall on multiples of 900 seconds, that is, on quarter hours.
        xAxis.setGranularity(900f);
        xAxis.setTextColor(Color.parseColor("#92959C"));
        // Passing false lets the library place labels within the granularity instead of forcing
        // exactly 8.
        xAxis.setLabelCount(8, false);

        mChartView.setScaleYEnabled(false);
        // Zooming stops once 7200 seconds, two hours, fill the width.
        mChartView.setVisibleXRangeMinimum(3600f * 2);

        YAxis leftAxis = mChartView.getAxisLeft();

        YAxis rightAxis = mChartView.getAxisRight();
        // The right axis is disabled, so its styling below only matters if it is enabled again.
        rightAxis.setEnabled(false);

        leftAxis.enableGridDashedLine(10f, 0f, 0f);
        leftAxis.setGridColor(Color.parseColor("#E5E5E8"));
        leftAxis.setGridLineWidth(0.5f);
        leftAxis.setAxisLineColor(Color.TRANSPARENT);
        leftAxis.setTextColor(Color.parseColor("#92959C"));
        leftAxis.setUnitYOffset(12);

        rightAxis.setAxisLineColor(Color.TRANSPARENT);
        rightAxis.setTextColor(Color.parseColor("#92959C"));
        rightAxis.setUnitYOffset(12);


        Legend legend = mChartView.getLegend();
        legend.setEnabled(false);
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
                    // Writes to the map directly, with the same effect as updateHighlight.
                    mHighlightMap.put(mCurrentName, h);
                }
                // Uses the entry's raw x; there is no slot rounding as in the bar chart.
                handleHighlightChange(e.getX());
            }

            @Override
            public void onNothingSelected() {
                if (isEmptyData)
                    return;
                if (!TextUtils.isEmpty(mCurrentName)) {
                    mHighlightMap.put(mCurrentName, null);
                }
                // A null map sends only periodType, which tells JS the selection is gone.
                sendNativeEvent(null);
            }
        });

        // Replaces the default highlighter, which decides which entry a touch selects and
        // therefore what onValueSelected receives.
        mChartView.setHighlighter(new LineChartHighlighter(mChartView));
    }

    private void handleHighlightChange(float xValue) {
        Map<String, Entry> entryMap = new HashMap<>();
        for (int i = 0; i < mChartView.getLineData().getDataSets().size(); i++) {
            ILineDataSet iLineDataSet = mChartView.getLineData().getDataSets().get(i);
            // NaN as the closest-to-y value makes the lookup match on x alone.
            Entry tempEntry = iLineDataSet.getEntryForXValue(xValue, Float.NaN);
            // Exact float equality keeps only the sets that have an entry at the very same second;
            // a set whose nearest point lies elsewhere is left out.
            if (tempEntry != null && xValue == tempEntry.getX()) {
                // Data sets that share a label overwrite each other, so the later one wins.
                entryMap.put(iLineDataSet.getLabel(), tempEntry);
            }
        }
        sendNativeEvent(entryMap);
    }

    public LineChart getLineChart() {
        return mChartView;
    }


    /**
     * Builds one key per series label holding its value, plus "timeStamp" from the first usable
     * entry, and "periodType" on every call; unlike the bar chart, no "x" key is sent.
     */
    public void sendNativeEvent(Map<String, Entry> highlightEntryMap) {
        WritableMap data = Arguments.createMap();
        if (highlightEntryMap != null && highlightEntryMap.size() > 0) {
            boolean haveSetXTimeStamp = false;
            for (Map.Entry<String, Entry> entry : highlightEntryMap.entrySet()) {
                // Entries without a ChartDataExtra payload contribute neither a value nor a
                // timestamp.
                if (entry.getValue().getData() != null) {
                    if (entry.getValue().getData() instanceof ChartDataExtra) {
                        ChartDataExtra chartDataExtra = (ChartDataExtra) entry.getValue().getData();
                        if (chartDataExtra.getValue() != null) {
                            data.putDouble(entry.getKey(), chartDataExtra.getValue());
                        }
                        // The timestamp comes from the first qualifying entry in HashMap iteration
                        // order, and that order is unspecified.
                        if (!haveSetXTimeStamp) {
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
        // Requires a ReactContext host; any other Context makes this cast throw.
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "highlightChanged",
                resultMap);
    }


    public void setPeriodType(int mPeriodType) {
        this.mPeriodType = mPeriodType;
    }

    /**
     * 保存高亮事件
     */
    public void updateHighlight(String name, Highlight h) {
        // Null is stored too and marks a cleared selection.
        mHighlightMap.put(name, h);
    }

    public Highlight getHighlight(String name) {
        // Returns null both for an unknown name and for one whose selection was cleared.
        if (mHighlightMap.containsKey(name)) {
            return mHighlightMap.get(name);
        }
        return null;
    }


    public String getCurrentName() {
        return mCurrentName;
    }

    /**
     * Sets the key under which the next selection or clear is saved; a null or empty name skips
     * that bookkeeping.
     */
    public void setCurrentName(String currentName) {
        this.mCurrentName = currentName;
    }


}
