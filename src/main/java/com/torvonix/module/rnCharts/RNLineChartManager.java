/*
 * Bridges a React Native line chart to an MPAndroidChart-backed view: each prop setter stores its
 * raw map under the view's id in one of the per-id maps, then calls refreshChart, which rebuilds
 * the whole chart from every stored prop. The order in which props arrive therefore does not
 * matter, but each prop change rebuilds the data sets, reapplies the axes and replays the
 * animation. When no usable data is stored, a transparent placeholder line with fixed axes is
 * drawn instead. After real data is drawn, a default highlight is chosen and applied, and two
 * bubbling events are exported for the JavaScript side.
 */
package com.torvonix.module.rnCharts;

import android.graphics.Color;
import android.graphics.DashPathEffect;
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
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.torvonix.module.rnCharts.bean.ChartDataExtra;
import com.torvonix.module.rnCharts.formater.DigitsAxisValueFormatter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Owns no chart state of its own beyond the per-view maps, so one manager instance serves every
 * mounted chart, each kept apart by its view id.
 */
public class RNLineChartManager extends SimpleViewManager<MPLineChart> {
    private static final String TAG = "RNChart-LINE";
    private ReactApplicationContext mCallerContext;
    public static final String REACT_CLASS = "RNLineChart";
    /**
     * Last "dataSets" prop per view id; refreshChart reads "name" and the "datas" array of line
     * maps from it.
     */
    private Map<Integer, ReadableMap> mDataSetsMap = new HashMap<>();
    private Map<Integer, ReadableMap> mXAxisConfigMap = new HashMap<>();
    private Map<Integer, ReadableMap> mLeftAxisConfigMap = new HashMap<>();
    private Map<Integer, ReadableMap> mRightAxisConfigMap = new HashMap<>();
    // 可以通过set方法定制，不定制默认都能高亮
    private Map<Integer, Boolean> mDefaultHighlightMap = new HashMap<>();


    public RNLineChartManager(ReactApplicationContext reactContext) {
        this.mCallerContext = reactContext;
    }

    @Override
    protected MPLineChart createViewInstance(ThemedReactContext reactContext) {
        return new MPLineChart(reactContext);
    }

    @ReactProp(name = "dataSets")
    public void setDataSets(MPLineChart mpLineChart, final ReadableMap dataSets) {
        // Stored before refreshing so a later refresh triggered by an axis prop still sees these
        // data sets.
        mDataSetsMap.put(mpLineChart.getId(), dataSets);
        refreshChart(mpLineChart);
    }

    // 如果无数据时，显示空数据状态
    private void showEmptyData(MPLineChart mpLineChart) {
        // Draws one invisible point at (0, 0) so the chart keeps showing a grid and axes rather
        // than its no-data state; the extra carries value 0.
        mpLineChart.setEmptyData(true);
        ArrayList<ILineDataSet> convertLineList = new ArrayList<>();
        ArrayList<Entry> convertDataList = new ArrayList<>();
        convertDataList.add(new Entry(0, 0, new ChartDataExtra(0d, "0")));
        LineDataSet convertLineData = new LineDataSet(convertDataList, "empty");
        convertLineData.setColor(Color.TRANSPARENT);
        convertLineData.setAxisDependency(YAxis.AxisDependency.LEFT);
        convertLineData.setDrawValues(false);
        convertLineData.setDrawIcons(false);
        convertLineData.disableDashedLine();
        convertLineData.setCircleColor(Color.BLACK);
        convertLineData.setHighLightColor(Color.TRANSPARENT);
        convertLineData.setLineWidth(0f);
        convertLineData.setDrawCircleHole(false);
        convertLineData.setDrawCircles(false);
        convertLineData.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        convertLineData.setFormLineWidth(1f);
        convertLineData.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        convertLineData.setFormSize(15.f);
        convertLineData.setDrawValues(false);
        convertLineData.enableDashedHighlightLine(10f, 5f, 0f);
        convertLineData.setDrawFilled(false);
        convertLineList.add(convertLineData);

        // configXAxis turns label centring back on when an x config is applied to real data later.
        mpLineChart.getLineChart().getXAxis().setCenterAxisLabels(false);
        // 配置左侧Y轴
        YAxis leftYAxis = mpLineChart.getLineChart().getAxisLeft();
        leftYAxis.setEnabled(true);
        // A fixed 0 to 100 range with five forced labels and no decimals gives the empty chart
        // ticks at 0, 25, 50, 75 and 100.
        leftYAxis.setAxisMinimum(0f);
        leftYAxis.setAxisMaximum(100f);
        leftYAxis.setUnit("");
        leftYAxis.setLabelCount(5, true);
        leftYAxis.setValueFormatter(new DefaultAxisValueFormatter(0));
        // 关闭右测Y轴
        YAxis rightYAxis = mpLineChart.getLineChart().getAxisRight();
        rightYAxis.setEnabled(false);

        LineData lineData = new LineData(convertLineList);
        mpLineChart.getLineChart().setData(lineData);
        mpLineChart.getLineChart().animateY(500);
    }

    /**
     * Converts one line map into a styled data set; the thrown exception is not caught by
     * refreshChart and so reaches the prop setter that triggered the refresh.
     */
    private ILineDataSet formatLineDataSet(ReadableMap newLine) throws IllegalArgumentException {
        if(!newLine.hasKey("datas") || !newLine.hasKey("name") || !newLine.hasKey("color")) {
            throw new IllegalArgumentException("datas, name, color property is necessary");
        }
        ArrayList<Entry> convertDataList = new ArrayList<>();
        ReadableArray datas = newLine.getArray("datas");
        for(int j = 0; j < datas.size(); j++) {
            ReadableMap item = datas.getMap(j);
            // A point whose value cannot be read keeps a null value, and handleDefaultHighlight
            // then skips it when looking for the last valid point.
            Double value = null;
            try {
                value = item.getDouble("value");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ChartDataExtra chartDataExtra = new ChartDataExtra(value, null);

            Dynamic timeStampDynamic = item.getDynamic("timeStamp");
            if(!timeStampDynamic.isNull()) {
                // 处理timeStamp兼容Number类型
                String timeStamp;
                // Numeric time stamps are printed without grouping, so 1600000000000 becomes
                // "1600000000000" rather than "1,600,000,000,000"; the default instance also
                // rounds to at most three fraction digits.
                if(ReadableType.Number == timeStampDynamic.getType()) {
                    // 取消时间的千分位
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setGroupingUsed(false);
                    timeStamp = numberFormat.format(timeStampDynamic.asDouble());
                } else {
                    timeStamp = timeStampDynamic.asString();
                }

                chartDataExtra.setTimeStamp(timeStamp);
            }
            // x and y are read separately from "value", so a point can be plotted while its extra
            // value stays null.
            convertDataList.add(new Entry(
                    (float) item.getDouble("x"),
                    (float) item.getDouble("y"),
                    chartDataExtra)
            );
        }

        LineDataSet convertLineData = new LineDataSet(convertDataList, newLine.getString("name"));

        // The leading "#" is stripped and added back below, so "ff0000" and "#ff0000" parse the
        // same.
        String color = newLine.getString("color");
        if(null != color && color.startsWith("#")) {
            color = color.substring(1);
        }
        // Any value other than "right", case ignored, binds the line to the left axis.
        if("right".equalsIgnoreCase(newLine.getString("axisDependency"))) {
            convertLineData.setAxisDependency(YAxis.AxisDependency.RIGHT);
        } else {
            convertLineData.setAxisDependency(YAxis.AxisDependency.LEFT);
        }
        convertLineData.setDrawIcons(false);
        convertLineData.disableDashedLine();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        convertLineData.setColor(Color.parseColor("#" + color));
        convertLineData.setCircleColor(Color.BLACK);
        convertLineData.setHighLightColor(Color.GREEN);
        convertLineData.setLineWidth(1f);
        convertLineData.setDrawCircleHole(false);
        convertLineData.setDrawCircles(false);
        convertLineData.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        convertLineData.setFormLineWidth(1f);
        convertLineData.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        convertLineData.setFormSize(15.f);
        convertLineData.setValueTextSize(9f);
        convertLineData.setDrawValues(false);
        convertLineData.enableDashedHighlightLine(10f, 5f, 0f);

        convertLineData.setDrawFilled(false);

        return convertLineData;
    }

    @ReactProp(name = "periodType")
    public void setPeriodType(MPLineChart mpLineChart, final int periodType) {
        // Passed straight to the view without a refresh, so it takes effect on the next redraw or
        // refresh.
        mpLineChart.setPeriodType(periodType);
    }

    @ReactProp(name = "xAxisConfig")
    public void setXAxisConfig(MPLineChart mpLineChart, final ReadableMap xAxisConfig) {
        mXAxisConfigMap.put(mpLineChart.getId(), xAxisConfig);
        refreshChart(mpLineChart);
    }

    /**
     * 设置x轴属性
     */
    private void configXAxis(MPLineChart mpLineChart, ReadableMap xAxisConfig) {
        // A null or empty config leaves whatever x axis settings are already on the chart.
        if(null == xAxisConfig || xAxisConfig.toHashMap().size() == 0) return;

        // refreshChart clears the empty flag before calling here, so this only skips when the flag
        // is still set.
        if(mpLineChart.isEmptyData()) return;

        XAxis xAxis = mpLineChart.getLineChart().getXAxis();
        if(xAxisConfig.hasKey("min")) {
            xAxis.setAxisMinimum((float) xAxisConfig.getDouble("min"));
        }
        if(xAxisConfig.hasKey("max")) {
            xAxis.setAxisMaximum((float) xAxisConfig.getDouble("max"));
        }
        // Label centring defaults to on whenever a config is given, undoing the placeholder's
        // setting.
        if(xAxisConfig.hasKey("centerLabelEnabled")) {
            xAxis.setCenterAxisLabels(xAxisConfig.getBoolean("centerLabelEnabled"));
        } else {
            xAxis.setCenterAxisLabels(true);
        }
        if(xAxisConfig.hasKey("labelCount")) {
            xAxis.setLabelCount(xAxisConfig.getInt("labelCount"));
        }
        // Granularity defaults to 1 so labels fall no closer than one x unit apart when zooming.
        if(xAxisConfig.hasKey("granularity")) {
            xAxis.setGranularity((float) xAxisConfig.getDouble("granularity"));
        } else {
            xAxis.setGranularity(1f);
        }
        if(xAxisConfig.hasKey("textColor")) {
            String textColorStr = xAxisConfig.getString("textColor");
            // An empty text colour is rejected with an exception, whereas an empty grid colour
            // below is silently ignored.
            if(!TextUtils.isEmpty(textColorStr)) {
                xAxis.setTextColor(Color.parseColor(textColorStr.startsWith("#") ? textColorStr : "#" + textColorStr));
            } else {
                throw new IllegalArgumentException("illegal color value");
            }
        }
        if(xAxisConfig.hasKey("fontSize")) {
            xAxis.setTextSize((float) xAxisConfig.getDouble("fontSize"));
        }
        if(xAxisConfig.hasKey("gridColor")) {
            String bgColorStr = xAxisConfig.getString("gridColor");
            if(!TextUtils.isEmpty(bgColorStr)) {
                xAxis.setGridColor(Color.parseColor(bgColorStr.startsWith("#") ? bgColorStr : "#" + bgColorStr));
            }
        }
    }



    @ReactProp(name = "leftAxisConfig")
    public void setLeftAxisConfig(MPLineChart mpLineChart, final ReadableMap leftAxisConfig) {
        // Only logs the incoming map; storage and refresh work the same for null.
        if(null == leftAxisConfig) {
            Log.e(TAG, "setLeftAxisConfig 左轴属性： kong");
        } else {
            Log.e(TAG, "setLeftAxisConfig 左轴属性： " + leftAxisConfig.toHashMap());
        }
        mLeftAxisConfigMap.put(mpLineChart.getId(), leftAxisConfig);
        refreshChart(mpLineChart);
    }

    @ReactProp(name = "rightAxisConfig")
    public void setRightAxisConfig(MPLineChart mpLineChart, final ReadableMap rightAxisConfig) {
        if(null == rightAxisConfig) {
            Log.e(TAG, "setRightAxisConfig 右轴属性： kong");
        } else {
            Log.e(TAG, "setRightAxisConfig 右轴属性： " + rightAxisConfig.toHashMap());
        }
        // A null config is stored too, which disables the right axis on the next refresh.
        mRightAxisConfigMap.put(mpLineChart.getId(), rightAxisConfig);
        refreshChart(mpLineChart);
    }

    /**
     * 设置y轴属性
     *
     */
    private void configYAxisConfig(YAxis yAxis, ReadableMap yAxisConfig) {
        // The range and labels come from the data unless the config below sets them, so the empty
        // placeholder's fixed 0 to 100 with five labels does not stay; 6 is the chart's default.
        yAxis.resetAxisMinimum();
        yAxis.resetAxisMaximum();
        yAxis.setLabelCount(6, false);
        // No config, or an empty one, hides the axis after its range and label count have been
        // reset above.
        if(null == yAxisConfig || yAxisConfig.toHashMap().size() == 0) {
            yAxis.setEnabled(false);
            return;
        }

        // The axis is shown only when "enable" is present and true; a config lacking it still
        // styles a hidden axis.
        yAxis.setEnabled(yAxisConfig.hasKey("enable") && yAxisConfig.getBoolean("enable"));
        if(yAxisConfig.hasKey("textColor")) {
            String textColorStr = yAxisConfig.getString("textColor");
            yAxis.setTextColor(Color.parseColor(textColorStr.startsWith("#") ? textColorStr : "#" + textColorStr));
        }
        if(yAxisConfig.hasKey("fontSize")) {
            // Read as an int, so a fractional font size is truncated.
            yAxis.setTextSize(yAxisConfig.getInt("fontSize"));
        }
        if(yAxisConfig.hasKey("min")) {
            yAxis.setAxisMinimum((float) yAxisConfig.getDouble("min"));
        }
        if(yAxisConfig.hasKey("max")) {
            yAxis.setAxisMaximum((float) yAxisConfig.getDouble("max"));
        }
        if(yAxisConfig.hasKey("labelCount")) {
            // A configured label count is forced, so labels sit at exactly that many evenly spaced
            // values, unlike the unforced default of 6.
            yAxis.setLabelCount(yAxisConfig.getInt("labelCount"), true);
        }
        if(yAxisConfig.hasKey("unit") && !TextUtils.isEmpty(yAxisConfig.getString("unit"))) {
            yAxis.setUnit(yAxisConfig.getString("unit"));
        } else {
            // A null unit clears any unit left from an earlier config, including the
            // placeholder's.
            yAxis.setUnit(null);
        }

        if(yAxisConfig.hasKey("drawLabels")) {
            yAxis.setDrawLabels(yAxisConfig.getBoolean("drawLabels"));
        } else {
            yAxis.setDrawLabels(true);
        }

        // Without "digits" the formatter uses the axis's current decimal count.
        if(yAxisConfig.hasKey("digits")) {
            yAxis.setValueFormatter(new DigitsAxisValueFormatter(yAxisConfig.getInt("digits")));
        } else {
            yAxis.setValueFormatter(new DefaultAxisValueFormatter(yAxis.mDecimals));
        }

    }

    @ReactProp(name = "defaultHighlightable")
    public void setDefaultHighlight(MPLineChart mpLineChart, final Boolean isDefaultHighlightable) {
        // Stored as a boxed value so a null prop falls back to highlighting in refreshChart.
        mDefaultHighlightMap.put(mpLineChart.getId(), isDefaultHighlightable);
        refreshChart(mpLineChart);
    }

    /**
     * Rebuilds the chart for one view from all its stored props; the data sets are converted
     * first, then the x, left and right axes are configured, and only then is the data set and
     * animated.
     */
    private void refreshChart(MPLineChart mpLineChart) {
        ReadableMap dataSetsMap = mDataSetsMap.get(mpLineChart.getId());
        // A missing or empty dataSets map, or an empty "datas" array below, both fall through to
        // the placeholder.
        if(null != dataSetsMap && dataSetsMap.toHashMap().size() != 0) {
            String name = dataSetsMap.getString("name");
            // The name is also the key used below to look up a saved highlight for this data.
            mpLineChart.setCurrentName(name);
            ReadableArray dataSets = dataSetsMap.getArray("datas");
            if(null != dataSets && dataSets.size() != 0) {
                mpLineChart.setEmptyData(false);
                ArrayList<ILineDataSet> convertLineList = new ArrayList<>();
                for(int i = 0; i < dataSets.size(); i++) {
                    ILineDataSet newLine = formatLineDataSet(dataSets.getMap(i));
                    convertLineList.add(newLine);
                }

                // 设置XAxis
                configXAxis(mpLineChart, mXAxisConfigMap.get(mpLineChart.getId()));
                // 设置左轴
                ReadableMap leftAxisConfig = mLeftAxisConfigMap.get(mpLineChart.getId());
                if(null == leftAxisConfig) {
                    Log.e(TAG, "左轴属性： kong");
                } else {
                    Log.e(TAG, "左轴属性： " + leftAxisConfig.toHashMap());
                }
                configYAxisConfig(mpLineChart.getLineChart().getAxisLeft(), leftAxisConfig);
                // 设置右轴
                ReadableMap rightAxisConfig = mRightAxisConfigMap.get(mpLineChart.getId());
                if(null == rightAxisConfig) {
                    Log.e(TAG, "右轴属性： kong");
                } else {
                    Log.e(TAG, "右轴属性： " + rightAxisConfig.toHashMap());
                }
                YAxis rightAxis = mpLineChart.getLineChart().getAxisRight();
                // The right axis never draws grid lines, so only the left axis grid shows.
                rightAxis.setGridColor(Color.TRANSPARENT);
                configYAxisConfig(rightAxis, rightAxisConfig);


                LineData lineData = new LineData(convertLineList);
                mpLineChart.getLineChart().setData(lineData);
                mpLineChart.getLineChart().animateY(500);

                // 处理默认无高亮值
                boolean isDefaultHighlightable = false;
                // Unset means highlightable, so only an explicit false disables the default
                // highlight.
                if(null != mDefaultHighlightMap.get(mpLineChart.getId())) {
                    isDefaultHighlightable = mDefaultHighlightMap.get(mpLineChart.getId());
                } else {
                    isDefaultHighlightable = true;
                }
                if(isDefaultHighlightable) {
                    // 处理如果有相同时间的，选择哪条折线的高亮
                    if(null != mpLineChart.getHighlight(name)) {
                        Highlight lineHighlight = mpLineChart.getHighlight(name);
                        mpLineChart.getLineChart().highlightValue(lineHighlight, true);
                    } else {
                        handleDefaultHighlight(mpLineChart, convertLineList);
                    }
                }

            } else {
                showEmptyData(mpLineChart);
            }
        } else {
            showEmptyData(mpLineChart);
        }
    }

    // 处理图表切换时默认无高亮值
    private void handleDefaultHighlight(MPLineChart mpLineChart, ArrayList<ILineDataSet> convertLineList) {
        // 处理无高亮问题
        // 遍历取得每条折线最后一点，对比取得时间最晚的作为默认高亮
        Map<Integer, Integer> lastEntryForDataSetMap = new HashMap();
        // For each line, walks back from its last entry to the newest one with a non-null value,
        // so trailing points without a value are skipped; a line with none is left out of the map.
        for(int dataSetIndex = 0; dataSetIndex < convertLineList.size(); dataSetIndex++) {
            for(int index = convertLineList.get(dataSetIndex).getEntryCount() - 1; index >= 0 ; index--) {
                Entry e = convertLineList.get(dataSetIndex).getEntryForIndex(index);
                if(null != e && e.getData() instanceof ChartDataExtra) {
                    Log.e(TAG, "遍历过程： " + dataSetIndex + " -> "  + index + " : " + "value = " + ((ChartDataExtra)e.getData()).getValue());
                } else {
                    Log.e(TAG, "遍历过程： " + dataSetIndex + " -> "  + index + " : " + "无效数据");
                }
                if(null != e && e.getData() instanceof ChartDataExtra && null != ((ChartDataExtra)e.getData()).getValue()) {
                    lastEntryForDataSetMap.put(dataSetIndex, index);
                    break;
                }
            }
        }
        Log.e(TAG, "遍历结果: " + lastEntryForDataSetMap);

        // Nothing is highlighted when no line has a valued point.
        if(lastEntryForDataSetMap.size() == 0) return;

        int targetDataSetIndex = 0;
        int targetEntryIndex = 0;
        boolean isFirst = true;
        for (Map.Entry<Integer, Integer> dataSetEntry : lastEntryForDataSetMap.entrySet()) {
            if(isFirst) {
                targetDataSetIndex = dataSetEntry.getKey();
                targetEntryIndex = dataSetEntry.getValue();

                isFirst = false;
                continue;
            }

            // 遍历找出每条中最大横坐标点
            if(convertLineList.get(dataSetEntry.getKey()).getEntryForIndex(dataSetEntry.getValue()).getX()
                    > convertLineList.get(targetDataSetIndex).getEntryForIndex(targetEntryIndex).getX()) {
                targetDataSetIndex = dataSetEntry.getKey();
                targetEntryIndex = dataSetEntry.getValue();
            }
        }
        Log.e(TAG, "目标数据集: " + targetDataSetIndex + " / " + targetEntryIndex);
        // 默认高亮处理
        Entry e = convertLineList.get(targetDataSetIndex).getEntryForIndex(targetEntryIndex);
        if(null == e) return;

        // Built from the chosen entry's coordinates and the two indices found above.
        Highlight h = new Highlight(e.getX(), e.getY(), targetDataSetIndex, targetEntryIndex);
        // highlightValues sets the highlight without notifying; the following call with true also
        // fires the chart's selection listener.
        mpLineChart.getLineChart().highlightValues(new Highlight[]{h});
        mpLineChart.getLineChart().highlightValue(h, true);
    }

    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Maps each native event name to the JavaScript prop that receives it while bubbling, e.g.
        // "highlightChanged" to onHighlightChanged.
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        return builder.put(
                "highlightChanged",
                MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onHighlightChanged"))
        ).put(
                "gestureChangeDate",
                MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onGestureChangeDate"))
        )
                .build();
    }



    @Override
    public String getName() {
        // JavaScript looks the component up by this name when it requests the native view.
        return REACT_CLASS;
    }
}
