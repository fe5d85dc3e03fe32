/*
 * Tests the RNBarChart view manager through ChartTestSupport: props in relaxed JSON build grouped
 * bars on a BarChart, and the highlightChanged events the view sends are decoded and compared.
 * Each test starts from periodType 2, which comes back in every highlight, and taps at the pixel
 * of a chosen entry to select or clear its group.
 */
package com.torvonix.module.rnCharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.facebook.react.uimanager.ViewManager;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.torvonix.host.ReactHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNBarChartManagerTest {
    /**
     * Two sets sharing the groups x = 1 and 2: pv on the left axis in red with values hidden, load
     * on the right axis with a colour written without '#'.
     */
    private static final String SETS = "datas: ["
            + "{name: 'pv', color: '#ff0000', axisDependency: 'left', showValues: false, datas: ["
            + "{x: 1, y: 4, value: 4, timeStamp: 20240501}, {x: 2, y: 8, value: 8, timeStamp: 20240502}]},"
            + "{name: 'load', color: '00ff00', axisDependency: 'right', datas: ["
            + "{x: 1, y: 3, value: 3, timeStamp: 20240501}, {x: 2, y: 5, value: 5, timeStamp: 20240502}]}]";

    private ViewManager manager;
    private MPBarChart view;
    private BarChart chart;

    @Before
    public void setUp() throws Exception {
        ReactHost host = new ReactHost();
        manager = host.viewManager("RNBarChart");
        view = ChartTestSupport.create(host, manager, 7);
        chart = view.getBarChart();
        ChartTestSupport.setProps(manager, view, "{periodType: 2}");
    }

    private JSONObject lastHighlight() throws Exception {
        List<JSONObject> events = ChartTestSupport.events("highlightChanged");
        // Only the newest highlight is kept, and reading also clears every recorded event.
        return events.get(events.size() - 1).getJSONObject("highlight");
    }

    /** Taps the bar of set dataSetIndex in group. */
    private void tapBar(int dataSetIndex, int group) {
        IBarDataSet set = chart.getBarData().getDataSetByIndex(dataSetIndex);
        BarEntry entry = set.getEntryForIndex(group);
        // The entry's own x, after grouping, and its y on its set's axis give the pixel at the top
        // centre of that bar.
        ChartTestSupport.tap(chart, chart.getPixelForX(entry.getX()), chart.getPixelForY(entry.getY(), set.getAxisDependency()));
    }

    @Test
    public void propsBuildGroupedBarsAndATapSendsItsGroup() throws Exception {
        ChartTestSupport.setProps(manager, view, "{leftAxisConfig: {enable: true, digits: 1, unit: 'kWh'}}");
        ChartTestSupport.setProps(manager, view, "{rightAxisConfig: {}, xAxisConfig: {labelCount: 2}, defaultHighlightable: true}");
        // maxVisibleCount 3 against the 4 entries is what stops values being drawn below.
        ChartTestSupport.setProps(manager, view, "{dataSets: {name: 'day', maxVisibleCount: 3, " + SETS + "}}");

        IBarDataSet pv = chart.getBarData().getDataSetByIndex(0);
        IBarDataSet load = chart.getBarData().getDataSetByIndex(1);
        assertEquals("pv", pv.getLabel());
        assertEquals(Color.RED, pv.getColor());
        assertFalse(pv.isDrawValuesEnabled());
        assertEquals(YAxis.AxisDependency.RIGHT, load.getAxisDependency());
        // Group 0 spans [1, 2]: 0.08 space, then 0.40 wide bars each with 0.01 either side.
        assertEquals(1.29f, pv.getEntryForIndex(0).getX(), 1e-4f);
        // pv's 0.40 bar ends at 1.49; 0.01 on its right and 0.01 on load's left start load's bar
        // at 1.51, so its centre is 1.71.
        assertEquals(1.71f, load.getEntryForIndex(0).getX(), 1e-4f);
        // A position inside group [2, 3] is labelled with the group's number.
        assertEquals("2", chart.getXAxis().getValueFormatter().getFormattedValue(2.5f, chart.getXAxis()));
        // digits 1 gives one decimal place.
        assertEquals("4.0", chart.getAxisLeft().getValueFormatter().getFormattedValue(4f, chart.getAxisLeft()));
        assertEquals("kWh", chart.getAxisLeft().getUnit());
        // An empty rightAxisConfig, with no enable, leaves the right axis off.
        assertFalse(chart.getAxisRight().isEnabled());
        // 4 entries, at most 3 labelled.
        assertFalse(chart.isDrawingValuesAllowed());
        // One full draw on an offscreen bitmap comes before the default highlight is read.
        view.draw(new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)));

        // The default highlight: the last group with values.
        assertEquals("{\"pv\":8,\"load\":5,\"x\":2,\"timeStamp\":\"20240502\",\"periodType\":2}",
                sorted(lastHighlight()));

        // Tapping load's bar in group 0 selects the whole group, so both sets' values at x = 1
        // come back.
        tapBar(1, 0);
        assertEquals("{\"pv\":4,\"load\":3,\"x\":1,\"timeStamp\":\"20240501\",\"periodType\":2}",
                sorted(lastHighlight()));

        // A second tap on the selected bar clears the selection, leaving only periodType.
        tapBar(1, 0);
        assertEquals("{\"periodType\":2}", lastHighlight().toString());
    }

    /**
     * Copies the keys in a fixed order so the string compare does not depend on JSONObject
     * ordering; the length check fails on any key outside the list.
     */
    private static String sorted(JSONObject highlight) throws Exception {
        JSONObject ordered = new JSONObject();
        for (String key : new String[]{"pv", "load", "x", "timeStamp", "periodType"}) {
            if (highlight.has(key)) {
                ordered.put(key, highlight.get(key));
            }
        }
        assertEquals(highlight.length(), ordered.length());
        return ordered.toString();
    }

    @Test
    public void placeholderBarsFollowThePeriodType() throws Exception {
        // periodType 3 with an empty dataSets gives 12 placeholder bars, and periodType 4 gives
        // one bar labelled with the current year.
        ChartTestSupport.setProps(manager, view, "{periodType: 3}");
        ChartTestSupport.setProps(manager, view, "{dataSets: {}}");
        assertEquals(12, chart.getBarData().getDataSetByIndex(0).getEntryCount());

        ChartTestSupport.setProps(manager, view, "{periodType: 4}");
        assertEquals(1, chart.getBarData().getDataSetByIndex(0).getEntryCount());
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                chart.getXAxis().getValueFormatter().getFormattedValue(1.5f, chart.getXAxis()));

        // Any other period shows a month.
        ChartTestSupport.setProps(manager, view, "{periodType: 9}");
        assertEquals(30, chart.getBarData().getDataSetByIndex(0).getEntryCount());
        // Placeholder bars cannot be selected.
        tapBar(0, 3);
        assertEquals(0, ChartTestSupport.events("highlightChanged").size());

        // With data, a period change keeps the bars.
        ChartTestSupport.setProps(manager, view, "{dataSets: {name: 'day', datas: []}}");
        // An empty datas list still shows the 30 placeholder bars.
        assertEquals(30, chart.getBarData().getDataSetByIndex(0).getEntryCount());
        ChartTestSupport.setProps(manager, view, "{dataSets: {name: 'day', " + SETS + "}}");
        ChartTestSupport.setProps(manager, view, "{periodType: 3}");
        // Once real sets are shown, a period change keeps the two sets instead of swapping in
        // placeholders.
        assertEquals(2, chart.getBarData().getDataSetCount());
    }

    @Test
    public void theHighlightOfADataNameIsRestored() throws Exception {
        ChartTestSupport.setProps(manager, view, "{dataSets: {name: 'day', " + SETS + "}}");
        tapBar(0, 0);
        assertEquals(1, lastHighlight().getInt("x"));

        // Redrawn: the tapped group again, not the default last one.
        ChartTestSupport.setProps(manager, view, "{leftAxisConfig: {enable: true}}");
        assertEquals(1, lastHighlight().getInt("x"));

        ChartTestSupport.setProps(manager, view, "{dataSets: {name: 'month', " + SETS + "}}");
        // 'month' has no saved selection, so it falls back to the last group, x = 2.
        assertEquals(2, lastHighlight().getInt("x"));

        ChartTestSupport.setProps(manager, view, "{dataSets: {name: 'day', " + SETS + "}}");
        // Going back to 'day' restores the group tapped under that name.
        assertEquals(1, lastHighlight().getInt("x"));
    }

    @Test
    public void dataAfterThePlaceholderTakesItsOwnRange() throws Exception {
        ChartTestSupport.setProps(manager, view, "{leftAxisConfig: {enable: true}}");
        ChartTestSupport.setProps(manager, view, "{dataSets: {name: 'day', datas: ["
                + "{name: 'pv', color: 'ff0000', datas: [{x: 1, y: 250, value: 250, timeStamp: '1'}]}]}}");
        // Up to 250 and a tenth above, not the placeholder's 100.
        assertEquals(275f, chart.getAxisLeft().mAxisMaximum, 0f);
    }

    @Test
    public void anEmptySetIsLeftOutOfTheHighlight() throws Exception {
        ChartTestSupport.setProps(manager, view, "{dataSets: {name: 'day', datas: ["
                + "{name: 'pv', color: 'ff0000', axisDependency: 'left', datas: [{x: 1, y: 4, value: 4, timeStamp: '1'}]},"
                + "{name: 'load', color: '00ff00', axisDependency: 'left', datas: []}]}}");
        // load has no entries, so it adds no key to the highlight.
        assertEquals("{\"pv\":4,\"x\":1,\"timeStamp\":\"1\",\"periodType\":2}", sorted(lastHighlight()));
    }
}
