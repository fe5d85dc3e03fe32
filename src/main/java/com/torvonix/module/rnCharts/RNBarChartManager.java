/*
 * Backs a React Native bar-chart view by translating JavaScript props into settings on the chart
 * held by each MPBarChart. Every prop setter stores its map under the view id, and every setter
 * except the period-type one then calls refreshChart, so props may arrive in any order.
 * refreshChart rebuilds the data sets, axes and highlight from whatever is stored for that id.
 * With no data it draws a transparent placeholder of 30, 12 or 1 bars, chosen by period type.
 * X-axis labels live in one list per view, and the axis formatter lambdas read that list live, so
 * refilling it relabels the axis.
 */
package com.torvonix.module.rnCharts;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.torvonix.module.rnCharts.bean.ChartDataExtra;
import com.torvonix.module.rnCharts.formater.DigitsAxisValueFormatter;
import com.torvonix.module.rnCharts.formater.DigitsValueFormatter;
import com.torvonix.module.rnCharts.view.render.IGENBarChartRenderer;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A single manager instance serves every mounted chart, which is why per-view state sits in maps
 * keyed by view id rather than in plain fields.
 */
public class RNBarChartManager extends SimpleViewManager<MPBarChart> {
    public static final String REACT_CLASS = "RNBarChart";
    private static final String TAG         = "RNChart-BAR";

    // 月数据 30 根，年数据 12 根，总数据 1 根

    private Map<Integer, ReadableMap> mDataSetsMap = new HashMap<>();

    /**
     * Latest xAxisConfig prop per view id, applied on every refresh; a null value is stored as is
     * and makes configXAxis leave the axis unchanged.
     */
    private Map<Integer, ReadableMap> mXAxisConfigMap = new HashMap<>();

    /**
     * Label text per view id; index k holds the label drawn at x value k + 1. The same list object
     * is cleared and refilled instead of replaced, because formatter lambdas hold a reference to
     * it.
     */
    private Map<Integer, List<String>> mXLabelsMap = new HashMap<>();
    private       Map<Integer, ReadableMap> mLeftAxisConfigMap  = new HashMap<>();
    private       Map<Integer, ReadableMap> mRightAxisConfigMap = new HashMap<>();
    /**
     * A missing or null entry means default highlighting is on; see refreshChart.
     */
    private       Map<Integer, Boolean>     mDefaultHighlightMap= new HashMap<>();
    private ReactApplicationContext mCallerContext;
    private DigitsValueFormatter mBarValueFormatter;
    /**
     * Period codes understood by showEmptyData; any other stored period is drawn as month data.
     */
    private final int MONTH_DATA = 2;
    private final int YEAR_DATA  = 3;
    private final int TOTAL_DATA = 4;

    public RNBarChartManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected MPBarChart createViewInstance(ThemedReactContext reactContext) {
        // Two fraction digits rounded half-down. The field is reassigned at each view creation,
        // and each data set built afterwards is given the current instance.
        mBarValueFormatter = new DigitsValueFormatter(2, RoundingMode.HALF_DOWN);
        return new MPBarChart(reactContext);
    }

    @ReactProp(name = "dataSets")
    public void setDataSets(MPBarChart view, ReadableMap bardataSets) {
        //数据集
        mDataSetsMap.put(view.getId(), bardataSets);
        // Rebuilds the whole chart from every stored prop for this view, not only the new data
        // sets.
        refreshChart(view);

    }

    /**
     * Draws a placeholder of zero-height transparent bars so the axes and grid still show. It
     * marks the view empty, which lets a later periodType change redraw it with the right bar
     * count.
     */
    private void showEmptyData(MPBarChart view) {

        int periodType = view.getPeriodType();
        // 默认是月数据
        if (MONTH_DATA != periodType && YEAR_DATA != periodType && TOTAL_DATA != periodType) {
            periodType = MONTH_DATA;
        } else {
            periodType = view.getPeriodType();
        }
        view.setEmptyData(true);
        // 去掉高亮
        DataRenderer renderer = view.getBarChart().getRenderer();
        if (renderer instanceof IGENBarChartRenderer) {
            ((IGENBarChartRenderer) renderer).setShowHighlight(false);
        }
        // Bar count per period: 30 for month, 12 for year, 1 for total. The default branch is
        // unreachable, because the period was forced to a known value above.
        int len = 0;
        switch (periodType) {
            case MONTH_DATA:
                len = 30;
                break;
            case YEAR_DATA:
                len = 12;
                break;
            case TOTAL_DATA:
                len = 1;
                break;
            default:
                break;
        }


        if (!mXLabelsMap.containsKey(view.getId())) {
            mXLabelsMap.put(view.getId(), new ArrayList<>());
        }

        List<String> xlabels = mXLabelsMap.get(view.getId());
        xlabels.clear();
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            entries.add(new BarEntry(i, 0.0f, new ChartDataExtra(0.0D, String.valueOf(i))));
            if (periodType == TOTAL_DATA) {
                // Labels the bars as the last len years ending with the current one; with len 1
                // this gives current year − 1 + 0 + 1, the current year itself.
                xlabels.add(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - len + i + 1));
            } else {
                // Month and year placeholders are labelled 1..30 or 1..12.
                xlabels.add(String.valueOf(i + 1));
            }
        }

        YAxis leftAxis = view.getBarChart().getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(100f);
        leftAxis.setUnit("");
        // Zero-decimal labels fit the fixed 0–100 range above.
        leftAxis.setValueFormatter(new DefaultAxisValueFormatter(0));

        YAxis rightAxis = view.getBarChart().getAxisRight();
        rightAxis.setEnabled(false);


        BarDataSet dataSet = new BarDataSet(entries, "emptyData");
        dataSet.setColor(Color.TRANSPARENT);

        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setDrawIcons(false);

        dataSet.setDrawValues(false);

        BarData barData = new BarData(dataSet);

        // The formatter reads xlabels live, so a later clear and refill in formatBarDataSet changes
        // the labels it returns.
        XAxis xAxis = view.getBarChart().getXAxis();
        // Axis runs from 1 to label count + 1, e.g. 1 to 31 for a month, so value 1 maps to label
        // index 0 in the formatter below.
        xAxis.setAxisMinimum(1f);
        xAxis.setAxisMaximum(xlabels.size() + 1);
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter((value, axis) -> {
            int index = ((int) value) - 1;
            if (index < 0 || index >= xlabels.size()) {
                return "";
            }
            return xlabels.get(index);
        });
        if (periodType == MONTH_DATA) {
            // Only 15 labels for the 30 month bars, about one label for every second bar.
            xAxis.setLabelCount(15);

        } else {
            xAxis.setLabelCount(entries.size());

        }
        view.getBarChart().setVisibleXRangeMinimum(1f);
        // With one data set, groupBars gives a group width of 0.16 + 1 × (0.82 + 0.02) ≈ 1.0, so
        // each bar fills exactly one x unit starting at 1.
        barData.setBarWidth(0.82000005f);
        barData.groupBars(1f, 0.16f, 0.02f);
        view.getBarChart().setData(barData);
        //动画效果，也是数据加载完成后才动作
        view.getBarChart().animateY(500);
    }

    /**
     * Builds one chart data set from a JS item holding datas, name, color and optional
     * axisDependency and showValues. It throws if a required key is missing. Only the call with
     * cleanXLabels true rewrites the shared label list, so labels always come from the first data
     * set's x values.
     */
    private IBarDataSet formatBarDataSet(int viewId, ReadableMap item, boolean cleanXLabels) throws IllegalArgumentException, NullPointerException {
        if (!item.hasKey("datas") || !item.hasKey("name") || !item.hasKey("color")) {
            throw new IllegalArgumentException("datas, name, color property is necessary");
        }
        ArrayList<BarEntry> values = new ArrayList<>();
        ReadableArray entries = item.getArray("datas");
        Objects.requireNonNull(entries, "datas can't be bull");
        if (!mXLabelsMap.containsKey(viewId)) {
            mXLabelsMap.put(viewId, new ArrayList<>());
        }
        List<String> xLabels = mXLabelsMap.get(viewId);
        if (cleanXLabels) {
            xLabels.clear();
        }
        int size = entries.size();

        for (int i = 0; i < size; i++) {
            ReadableMap entry = entries.getMap(i);
            Log.e(TAG, "formatBarDataSet: "+"单条数据记录参数"+entry );
            // Stays null when value is absent or not a number. A null value marks a point with no
            // reading, and handleDefaultHighlight skips such points.
            Double val = null;

            try {
                val = entry.getDouble("value");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String time = "";
            Dynamic timeDynamic = entry.getDynamic("timeStamp");
            if (!timeDynamic.isNull()) {
                // Numbers are formatted without grouping so a date-like number keeps its plain
                // digits.
                if (ReadableType.Number == timeDynamic.getType()) {
                    // Written like the line chart's: 20240501 stays "20240501", not "2.0240501E7".
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setGroupingUsed(false);
                    time = numberFormat.format(timeDynamic.asDouble());
                } else {
                    time = timeDynamic.asString();
                }
            }
            // x and y are required per point: y sets the bar height, while value and time ride
            // along in ChartDataExtra.
            values.add(new BarEntry((float) entry.getDouble("x"),
                    (float) entry.getDouble("y"),
                    new ChartDataExtra(val, time)));
            if (cleanXLabels) {
                // Label is x truncated to an int, e.g. x 5.7 gives "5".
                xLabels.add(String.valueOf((int) entry.getDouble("x")));
            }
        }
        BarDataSet set = new BarDataSet(values, item.getString("name"));
        //颜色属性，支持带或不带#的十六进制颜色
        String color = item.getString("color");
        // Accepts colors written with or without a leading '#'; the '#' is stripped and added back
        // so both forms parse the same.
        if (color != null && color.startsWith("#")) {
            color = color.substring(1);
        }
        set.setColor(Color.parseColor("#" + color));
        // Only "right", in any letter case, selects the right axis; any other value selects the
        // left.
        set.setAxisDependency("right".equalsIgnoreCase(item.getString("axisDependency")) ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT);
        set.setDrawIcons(false);
        // Values are drawn above bars unless showValues is given as false.
        if (item.hasKey("showValues")) {
            set.setDrawValues(item.getBoolean("showValues"));
        } else {
            set.setDrawValues(true);
        }
        set.setValueFormatter(mBarValueFormatter);
        return set;
    }

    /**
     * Only a placeholder is redrawn here; a chart with real data keeps its bars until the next
     * refresh.
     */
    @ReactProp(name = "periodType")
    public void setPeriodType(MPBarChart view, int periodType){
        view.setPeriodType(periodType);
        if (view.isEmptyData()) {
            showEmptyData(view);
        }
    }
    @ReactProp(name = "xAxisConfig")
    public void setXAxisConfig(MPBarChart view, ReadableMap xAxisConfig) {

        mXAxisConfigMap.put(view.getId(), xAxisConfig);
        refreshChart(view);
    }

    /**
     * A null or empty config returns early and leaves the axis exactly as the last refresh or
     * placeholder left it. Otherwise keys that are absent fall back to centered labels, 6 labels
     * and granularity 1. Min and max set here are later replaced by refreshChart, which sets the
     * range from the label count.
     */
    private void configXAxis(MPBarChart view, ReadableMap xAxisConfig) {
        if (xAxisConfig == null || xAxisConfig.toHashMap().size() == 0) {
            return;
        }

        XAxis xAxis = view.getBarChart().getXAxis();
        //设置 X 轴最小刻度值
        if (xAxisConfig.hasKey("min")) {
            xAxis.setAxisMinimum((float) xAxisConfig.getDouble("min"));
        }
        //设置 X 轴最大刻度值
        if (xAxisConfig.hasKey("max")) {
            xAxis.setAxisMaximum((float) xAxisConfig.getDouble("max"));
        }
        //设置标签文字居中，默认为居中
        if (xAxisConfig.hasKey("centerLabelEnabled")) {
            xAxis.setCenterAxisLabels(xAxisConfig.getBoolean("centerLabelEnabled"));
        } else {
            xAxis.setCenterAxisLabels(true);
        }
        if (xAxisConfig.hasKey("labelCount")) {
            //设置X轴刻度个数
            xAxis.setLabelCount(xAxisConfig.getInt("labelCount"));
        } else {
            // The chart's default, not the empty placeholder's 15.
            xAxis.setLabelCount(6);
        }
        //设置 X 轴两个坐标点之间的最小间隔
        if (xAxisConfig.hasKey("granularity")) {
            xAxis.setGranularity((float) xAxisConfig.getDouble("granularity"));
        } else {
            xAxis.setGranularity(1f);
        }
        // Text and grid colors take an optional '#'; empty strings are ignored rather than parsed.
        if (xAxisConfig.hasKey("textColor")) {
            String textColor = xAxisConfig.getString("textColor");
            if (!TextUtils.isEmpty(textColor)) {
                if (!textColor.startsWith("#")) {
                    textColor = "#" + textColor;
                }
                xAxis.setTextColor(Color.parseColor(textColor));
            }
        }
        if (xAxisConfig.hasKey("gridColor")) {
            String gridColor = xAxisConfig.getString("gridColor");
            if (!TextUtils.isEmpty(gridColor)) {
                if (!gridColor.startsWith("#")) {
                    gridColor = "#" + gridColor;
                }
                xAxis.setGridColor(Color.parseColor(gridColor));
            }
        }
    }

    /**
     * Stores the left-axis config (a null config is kept and disables the axis) and rebuilds.
     */
    @ReactProp(name = "leftAxisConfig")
    public void setLeftAxisConfig(MPBarChart view, ReadableMap leftAxisConfig) {
        if (leftAxisConfig==null){
            Log.e(TAG, "setLeftAxisConfig 右轴属性： kong");

        }else {
            Log.e(TAG, "setLeftAxisConfig 右轴属性： "+leftAxisConfig.toHashMap());

        }
        mLeftAxisConfigMap.put(view.getId(), leftAxisConfig);
        refreshChart(view);

    }

    /**
     * Stores the right-axis config (a null config is kept and disables the axis) and rebuilds.
     */
    @ReactProp(name = "rightAxisConfig")
    public void setRightAxisConfig(MPBarChart view, ReadableMap rightAxisConfig) {
        if (rightAxisConfig==null){
            Log.e(TAG, "setRightAxisConfig 右轴属性： kong");

        }else {
            Log.e(TAG, "setRightAxisConfig 右轴属性： "+rightAxisConfig.toHashMap());

        }
        mRightAxisConfigMap.put(view.getId(), rightAxisConfig);
        refreshChart(view);

    }

    /**
     * Applies one Y-axis config. A null or empty config disables the axis. Otherwise the axis is
     * shown only when enable is present and true, so omitting enable hides it.
     */
    private void configYAxisConfig(YAxis axis, ReadableMap config) {
        // The range comes from the data unless min or max below sets it, so the empty
        // placeholder's fixed 0–100 does not stay.
        axis.resetAxisMinimum();
        axis.resetAxisMaximum();
        // Returns after the reset, so a missing config still clears a previous fixed range.
        if (config == null || config.toHashMap().size() == 0) {
            axis.setEnabled(false);
            return;
        }
        axis.setEnabled((config.hasKey("enable") && config.getBoolean("enable")));
        if (config.hasKey("textColor")) {
            String color = config.getString("textColor");
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            axis.setTextColor(Color.parseColor(color));
        }
        if (config.hasKey("fontSize")) {
            axis.setTextSize(config.getInt("fontSize"));
        }
        if (config.hasKey("min")) {
            axis.setAxisMinimum((float) config.getDouble("min"));
        }
        if (config.hasKey("max")) {
            axis.setAxisMaximum((float) config.getDouble("max"));
        }
        if (config.hasKey("labelCount")) {
            // Passing true forces exactly this many labels, spread evenly between minimum and
            // maximum.
            axis.setLabelCount(config.getInt("labelCount"), true);
        }

        // An absent or empty unit clears the unit, so a unit from an earlier config does not
        // linger.
        if (config.hasKey("unit")) {
            if (!TextUtils.isEmpty(config.getString("unit"))) {
                axis.setUnit(config.getString("unit"));
            } else {
                axis.setUnit(null);
            }
        } else {
            axis.setUnit(null);
        }
        if (config.hasKey("drawLabels")) {
            axis.setDrawLabels(config.getBoolean("drawLabels"));
        } else {
            axis.setDrawLabels(true);
        }
        // digits selects a fixed-fraction formatter; otherwise the default formatter uses the
        // axis's own decimal count.
        if (config.hasKey("digits")) {
            axis.setValueFormatter(new DigitsAxisValueFormatter(config.getInt("digits")));
        } else {

            axis.setValueFormatter(new DefaultAxisValueFormatter(axis.mDecimals));

        }

    }

    @ReactProp(name = "defaultHighlightable")
    public void setDefaultHighlight(MPBarChart view, Boolean enabled) {
        Log.e(TAG, "setDefaultHighlight: "+enabled );
        mDefaultHighlightMap.put(view.getId(), enabled);
        refreshChart(view);
    }

    /**
     * Central rebuild, run after every stored prop change except periodType. No stored data, or an
     * empty datas array, falls back to the placeholder. Otherwise it builds the data sets,
     * configures the X axis and then both Y axes, and sets the data and label formatter. Last, it
     * restores a saved highlight or picks a default one.
     */
    private void refreshChart(MPBarChart view) {
        ReadableMap chartData = mDataSetsMap.get(view.getId());
        if (chartData == null || chartData.toHashMap().size() == 0) {
            showEmptyData(view);
            return;
        }
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        // The name becomes the view's current name and is the key used to look up a saved
        // highlight below.
        String currentName = chartData.getString("name");
        view.setCurrentName(currentName);
        // Caps how many values are drawn; 15 when not given.
        if (chartData.hasKey("maxVisibleCount")) {
            view.getBarChart().setMaxVisibleValueCount(chartData.getInt("maxVisibleCount"));
        } else {
            view.getBarChart().setMaxVisibleValueCount(15);
        }
        ReadableArray datas = chartData.getArray("datas");
        if (datas == null || datas.size() == 0) {
            showEmptyData(view);
            return;
        }
        // Undo what showEmptyData did: clear the empty flag and turn highlighting back on.
        view.setEmptyData(false);
        DataRenderer renderer = view.getBarChart().getRenderer();
        if (renderer instanceof IGENBarChartRenderer) {
            ((IGENBarChartRenderer) renderer).setShowHighlight(true);
        }
        for (int i = 0, size = datas.size(); i < size; i++) {
            ReadableMap itemDataSet = datas.getMap(i);
            // Index 0 alone rebuilds the label list, so any later sets share the first set's
            // labels.
            dataSets.add(formatBarDataSet(view.getId(), itemDataSet, i == 0));
        }

        BarData data = new BarData(dataSets);
        configXAxis(view, mXAxisConfigMap.get(view.getId()));


        ReadableMap leftAxisConfig = mLeftAxisConfigMap.get(view.getId());

           if (leftAxisConfig==null){
            Log.e(TAG, "左轴属性： kong");

        }else {
            Log.e(TAG, "左轴属性： "+leftAxisConfig.toHashMap());

        }
        configYAxisConfig(view.getBarChart().getAxisLeft(), leftAxisConfig);
        ReadableMap rightAxisConfig = mRightAxisConfigMap.get(view.getId());
        if (rightAxisConfig==null){
            Log.e(TAG, "右轴属性： kong");

        }else {
            Log.e(TAG, "右轴属性： "+rightAxisConfig.toHashMap());

        }
        YAxis rightAxis = view.getBarChart().getAxisRight();
        // Set before the config is applied; configYAxisConfig never touches grid color, so the
        // right axis never draws grid lines over the left one.
        rightAxis.setGridColor(Color.TRANSPARENT);
        configYAxisConfig(rightAxis, rightAxisConfig);

        // Always true here, since datas was non-empty and each item either adds a set or throws.
        if (dataSets.size() > 0) {

            List<String> xLabelList = mXLabelsMap.get(view.getId());

            XAxis xAxis = view.getBarChart().getXAxis();
            xAxis.setAxisMinimum(1f);
            // Overrides any min or max from xAxisConfig, e.g. 12 labels give a range of 1 to 13.
            xAxis.setAxisMaximum(xLabelList.size() + 1);
            xAxis.setValueFormatter((value, axis) -> {
                int index = ((int) value) - 1;
                if (index < 0 || index >= xLabelList.size()) {
                    return "";
                }
                return xLabelList.get(index);
            });

            view.getBarChart().setVisibleXRangeMinimum(1f);
            // Keeps each group one unit wide: groupSpace + n × (barWidth + barSpace) = 0.16 + n ×
            // (0.84/n − 0.02 + 0.02) = 1.0; for n = 2, each bar is 0.40 wide.
            data.setBarWidth(0.84000003f / dataSets.size() - 0.02f);
            data.groupBars(1f, 0.16f, 0.02f);
            //设置 BarChart view 的数据集实现
            view.getBarChart().setData(data);
            //动画效果
            view.getBarChart().animateY(500);
            boolean defaultEnabled = true;
            if (mDefaultHighlightMap.get(view.getId()) != null) {
                defaultEnabled = mDefaultHighlightMap.get(view.getId());
            }
            // A highlight saved under the current name wins; otherwise the latest valued point is
            // chosen.
            if (defaultEnabled) {
                if (view.getHighlight(currentName) != null) {
                    // Passing true makes the chart notify its selection listener, as a user tap
                    // would.
                    view.getBarChart().highlightValue(view.getHighlight(currentName), true);
                } else {
                    handleDefaultHighlight(view, dataSets);
                }
            }
        }
    }

    /**
     * Highlights the most recent bar that has a value. For each set it scans backwards for the
     * last entry whose extra value is non-null, then takes the set whose entry index is greatest.
     * Example: set 0 last valued at index 20 and set 1 at index 25 give set 1, entry 25.
     */
    private void handleDefaultHighlight(MPBarChart view, ArrayList<IBarDataSet> dataSets) {
        String currentName = view.getCurrentName();

        // key:data 索引， v: entry 在 DataSet 中的索引
        Map<Integer, Integer> mapIndices = new HashMap<>();
        for (int i = 0; i < dataSets.size(); i++) {
            for (int j = dataSets.get(i).getEntryCount() - 1; j >= 0; j--) {
                Entry entry = dataSets.get(i).getEntryForIndex(j);
                if (entry != null && entry.getData() instanceof ChartDataExtra && ((ChartDataExtra) entry.getData()).getValue() != null) {
                    mapIndices.put(i, j);
                    break;
                }
            }
        }
        // Nothing is highlighted when no point in any set carries a value.
        if (mapIndices.size() == 0) {
            return;
        }
        // 选出最后一个有值数据点索引最大的数据集
        boolean first = true;
        int index = 0;
        int count = 0;
        for (Map.Entry<Integer, Integer> it : mapIndices.entrySet()) {
            if (first) {
                index = it.getKey();
                count = it.getValue();
                first = false;
                continue;
            }
            // Strictly greater, so on equal indices the set met first in map iteration keeps the
            // highlight.
            if (it.getValue() > count) {
                index = it.getKey();
                count = it.getValue();
            }
        }
        Log.e(TAG, "目标数据集: " + index + " / " + count);
        BarEntry entry = (BarEntry) dataSets.get(index).getEntryForIndex(count);
        if (entry == null) {
            return;
        }
        Highlight lastHighlight = new Highlight(entry.getX(), entry.getY(), index, count);
        view.getBarChart().highlightValue(lastHighlight, true);
    }

    /**
     * Registers the two events as bubbling, under the JS prop names onHighlightChanged and
     * onGestureChangeDate.
     */
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put("highlightChanged", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onHighlightChanged")))
                .put("gestureChangeDate", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onGestureChangeDate")))
                .build();
    }


}
