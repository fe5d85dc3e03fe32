/*
 * Tests the RNLineChart view manager through ChartTestSupport: props build lines on a LineChart
 * whose x is seconds of the day, taps select a time and send every line's value there as
 * highlightChanged, and horizontal drags past an end send gestureChangeDate. Each test starts from
 * periodType 1.
 */
package com.torvonix.module.rnCharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.facebook.react.uimanager.ViewManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.torvonix.host.ReactHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNLineChartManagerTest {
    /**
     * Two lines at x = 3600 and 7200; load's second point has value null, and the timeStamps mix
     * strings with one number.
     */
    private static final String DAY = "{dataSets: {name: 'day', datas: ["
            + "{name: 'pv', color: '00ff00', axisDependency: 'left', datas: ["
            + "{x: 3600, y: 1, value: 1, timeStamp: '01:00'}, {x: 7200, y: 2, value: 2, timeStamp: 1714521600000}]},"
            + "{name: 'load', color: '#0000ff', axisDependency: 'right', datas: ["
            + "{x: 3600, y: 5, value: 5, timeStamp: '01:00'}, {x: 7200, y: 6, value: null, timeStamp: 1714521600000}]}]}}";

    private ViewManager manager;
    private MPLineChart view;
    private LineChart chart;

    @Before
    public void setUp() throws Exception {
        ReactHost host = new ReactHost();
        manager = host.viewManager("RNLineChart");
        view = ChartTestSupport.create(host, manager, 9);
        chart = view.getLineChart();
        ChartTestSupport.setProps(manager, view, "{periodType: 1}");
    }

    /**
     * Decodes the newest highlight and rewrites its keys in a fixed order; the length check fails
     * on any key not listed, and reading clears every recorded event.
     */
    private String lastHighlight() throws Exception {
        List<JSONObject> events = ChartTestSupport.events("highlightChanged");
        JSONObject highlight = events.get(events.size() - 1).getJSONObject("highlight");
        // In a fixed order.
        JSONObject ordered = new JSONObject();
        for (String key : new String[]{"pv", "load", "timeStamp", "periodType"}) {
            if (highlight.has(key)) {
                ordered.put(key, highlight.get(key));
            }
        }
        assertEquals(highlight.length(), ordered.length());
        return ordered.toString();
    }

    @Test
    public void propsBuildLinesAndATapSendsThePointsAtItsTime() throws Exception {
        ChartTestSupport.setProps(manager, view, "{leftAxisConfig: {enable: true, max: 10}}");
        ChartTestSupport.setProps(manager, view, "{rightAxisConfig: {enable: true}, xAxisConfig: {granularity: 3600}, defaultHighlightable: true}");
        ChartTestSupport.setProps(manager, view, DAY);

        LineData data = chart.getLineData();
        assertEquals(2, data.getDataSetCount());
        assertEquals("load", data.getDataSetByIndex(1).getLabel());
        assertEquals(YAxis.AxisDependency.RIGHT, data.getDataSetByIndex(1).getAxisDependency());
        // max 10 in leftAxisConfig becomes the axis maximum as given.
        assertEquals(10f, chart.getAxisLeft().mAxisMaximum, 0f);
        assertTrue(chart.getAxisRight().isEnabled());
        // x values are seconds, formatted as hours and minutes: 7200 is "02:00".
        assertEquals("02:00", chart.getXAxis().getValueFormatter().getFormattedValue(7200f, chart.getXAxis()));
        // Drawn once before the default highlight is read; load is left out of that highlight
        // because its point at 7200 has value null.
        view.draw(new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)));

        // The default highlight: the latest point with a value; a numeric timeStamp is written whole.
        assertEquals("{\"pv\":2,\"timeStamp\":\"1714521600000\",\"periodType\":1}", lastHighlight());

        // A tap takes the time nearest to it, whatever the height, and sends every line there.
        ChartTestSupport.tap(chart, chart.getPixelForX(3700f), 10f);
        // 3700 is 100 from 3600 and 3500 from 7200, so the tap takes 3600 and reports both lines
        // there even though y = 10 is near the top.
        assertEquals("{\"pv\":1,\"load\":5,\"timeStamp\":\"01:00\",\"periodType\":1}", lastHighlight());

        ChartTestSupport.tap(chart, chart.getPixelForX(3600f), 500f);
        // A tap at the selected time clears the selection, even at another height.
        assertEquals("{\"periodType\":1}", lastHighlight());
    }

    @Test
    public void noDataShowsThePlaceholder() throws Exception {
        ChartTestSupport.setProps(manager, view, "{dataSets: {name: 'day', datas: []}}");
        assertEquals("empty", chart.getLineData().getDataSetByIndex(0).getLabel());
        // An empty datas list shows one placeholder set labelled "empty", with the left axis up to
        // 100.
        assertEquals(100f, chart.getAxisLeft().mAxisMaximum, 0f);

        ChartTestSupport.tap(chart, chart.getPixelForX(0f), 300f);
        // The placeholder cannot be selected, so no highlight is sent.
        assertEquals(0, ChartTestSupport.events("highlightChanged").size());
    }

    @Test
    public void dataAfterThePlaceholderTakesItsOwnRangeAndTheLatestPoint() throws Exception {
        ChartTestSupport.setProps(manager, view, "{leftAxisConfig: {enable: true}}");
        // pv has the most points but ends at 3600; load reaches 7200 with timeStamp 'd'.
        ChartTestSupport.setProps(manager, view, "{dataSets: {name: 'day', datas: ["
                + "{name: 'pv', color: '00ff00', datas: [{x: 0, y: 150, value: 150, timeStamp: 'a'},"
                + " {x: 1800, y: 200, value: 200, timeStamp: 'b'}, {x: 3600, y: 250, value: 250, timeStamp: 'c'}]},"
                + "{name: 'load', color: '0000ff', datas: [{x: 3600, y: 1, value: 1, timeStamp: 'c'},"
                + " {x: 7200, y: 2, value: 2, timeStamp: 'd'}]}]}}");
        // Up to 250 and a tenth above, not the placeholder's 100, labelled at round steps, not
        // five forced ones.
        assertEquals(275f, chart.getAxisLeft().mAxisMaximum, 0f);
        assertEquals(50f, chart.getAxisLeft().mEntries[1], 0f);
        // The default highlight is the latest time, not the line with the most points.
        assertTrue(lastHighlight().contains("\"timeStamp\":\"d\""));
    }

    @Test
    public void aDragPastAnEndAsksForTheNextOrPreviousDate() throws Exception {
        ChartTestSupport.setProps(manager, view, DAY);
        // Clears every recorded event, including the highlight the data load sent.
        ChartTestSupport.events("highlightChanged");

        // The whole day is visible: finger to the left asks for the next date, to the right for
        // the previous one, once per drag.
        ChartTestSupport.drag(chart, 800f, 300f, 300f);
        // The reverse drag, with the finger moving right.
        ChartTestSupport.drag(chart, 300f, 800f, 300f);
        List<JSONObject> events = ChartTestSupport.events("gestureChangeDate");
        assertEquals(2, events.size());
        // changeData is true for the leftward drag and false for the rightward one.
        assertEquals(true, events.get(0).getBoolean("changeData"));
        assertEquals(false, events.get(1).getBoolean("changeData"));

        // A tap is no drag.
        ChartTestSupport.tap(chart, 500f, 300f);
        // events() cleared the list after the drags, so this counts only what the tap sent.
        assertEquals(0, ChartTestSupport.events("gestureChangeDate").size());
    }
}
