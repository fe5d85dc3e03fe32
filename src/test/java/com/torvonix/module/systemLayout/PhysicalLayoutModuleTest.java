/*
 * Tests PhysicalLayoutModule through UiHost against a live RNPhysicalLayout view: setUp builds
 * view 11 from props made by RNPhysicalLayoutManagerTest, each call puts that view tag first in
 * the argument array, and results come back as promise lines. Effects are checked both in the
 * view's model, through PhysicalLayoutView, and in the JSON that getPhysicalDataSet and
 * getElectricalDataSet return, which can also be fed back in as props.
 */
package com.torvonix.module.systemLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.draradex.solar.powerstationsystemlayout.bean.ComponentGroup;
import com.draradex.solar.powerstationsystemlayout.bean.ComponentInfo;
import com.draradex.solar.powerstationsystemlayout.bean.Device;
import com.draradex.solar.powerstationsystemlayout.bean.LineInfo;
import com.draradex.solar.powerstationsystemlayout.view.PhysicalLayoutGroupView;
import com.draradex.solar.powerstationsystemlayout.view.PhysicalLayoutView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhysicalLayoutModuleTest {
    UiHost ui;
    PhysicalLayoutGroupView view;
    PhysicalLayoutView layout;

    @Before
    public void setUp() throws Exception {
        ui = new UiHost();
        // A 1 x 2 group (cells 101, 102) at (0, 0) and an inverter (cell 201) at (200, 0).
        view = (PhysicalLayoutGroupView) ui.createView("RNPhysicalLayout", 11, RNPhysicalLayoutManagerTest.props(
                RNPhysicalLayoutManagerTest.GROUP.replace("AZ", "0"), RNPhysicalLayoutManagerTest.INVERTER));
        layout = view.getPhysicalLayoutView();
    }

    /**
     * Prepends the view tag: call("reset", null) sends [11] and call("addComponent", "{...}")
     * sends [11, {...}].
     */
    List<String> call(String method, String params) throws Exception {
        return ui.call("PhysicalLayoutModule", method, "[11" + (params == null ? "" : ", " + params) + "]");
    }

    /**
     * Expects exactly one output line, a resolve, and parses what follows "promise resolve " as a
     * JSON array; a rejection or a second line fails the test.
     */
    JSONArray dataSet(String method) throws Exception {
        List<String> out = call(method, null);
        assertEquals(1, out.size());
        return new JSONArray(out.get(0).substring("promise resolve ".length()));
    }

    /**
     * panel indexes the returned panel list, and cell indexes that panel's cellList.
     */
    static JSONObject cell(JSONArray panels, int panel, int cell) throws Exception {
        return panels.getJSONObject(panel).getJSONArray("cellList").getJSONObject(cell);
    }

    /**
     * Rounds each edge to the nearest whole pixel before comparing, so float error from rotation,
     * such as 63.9999, still matches 64.
     */
    static void assertRect(RectF expected, RectF actual) {
        assertEquals(expected.toShortString(), new RectF(Math.round(actual.left), Math.round(actual.top),
                Math.round(actual.right), Math.round(actual.bottom)).toShortString());
    }

    @Test
    public void addDevicePanelPlacesNewPanelAboveTheLayout() throws Exception {
        // Visible top 0: the 80 x 64 frame turned a quarter spans 64 x 80, ending 10 px above it.
        assertEquals(List.of("promise resolve true"), call("addDevicePanel",
                "{deviceType:'MODULE',rowCount:1,columnCount:2,azimuth:90,color:'#FF112233'}"));
        // New panels are appended after the two from setUp, so the group is at index 2.
        ComponentGroup added = (ComponentGroup) layout.getDataSet().get(2);
        assertRect(new RectF(0, -90, 64, -10), added.getRealBounds());
        assertEquals(List.of("promise resolve true"), call("addDevicePanel", "{deviceType:'INVERTER'}"));

        JSONArray panels = dataSet("getPhysicalDataSet");
        assertEquals(4, panels.length());
        // The stored x, y is the corner of the unturned frame: the 80 x 64 frame centred on (32,
        // -50) starts at (32 - 40, -50 - 32) = (-8, -82).
        assertEquals(-8, panels.getJSONObject(2).getDouble("x"), 0.01);
        assertEquals(-82, panels.getJSONObject(2).getDouble("y"), 0.01);
        assertEquals(90, panels.getJSONObject(2).getDouble("azimuth"), 0.01);
        // The colour goes to each cell of the new group, and new cells have no device.
        assertEquals("#FF112233", cell(panels, 2, 1).getString("color"));
        assertEquals("NODEVICE", cell(panels, 2, 1).getString("cellStatus"));
        // The inverter is stacked next: 10 above the group's top at -90, with its own height of
        // 64.
        assertEquals(-90 - 64 - 10, panels.getJSONObject(3).getDouble("y"), 0.01);
        assertEquals("INVERTER", panels.getJSONObject(3).getString("panelType"));
    }

    @Test
    public void callsWithoutRowsTypeOrAParsableColourChangeNothing() throws Exception {
        // A zero rowCount or an unsupported type resolves false, while a missing deviceType
        // rejects.
        assertEquals(List.of("promise resolve false"), call("addDevicePanel", "{deviceType:'MODULE',rowCount:0,columnCount:2}"));
        assertEquals(List.of("promise resolve false"), call("addDevicePanel", "{deviceType:'BATTERY'}"));
        assertEquals(List.of("promise reject -1 invalid device type"), call("addDevicePanel", "{}"));
        // A colour the parser refuses, in each call that takes one.
        assertEquals(List.of("promise reject -1 invalid color"), call("addDevicePanel", "{deviceType:'INVERTER',color:'#FFF'}"));
        assertEquals(List.of("promise resolve false"), call("addComponent", "{panelId:100,cellId:101,color:'#FFF'}"));
        assertEquals(List.of("promise resolve false"), call("bindDevice", "{panelId:100,cellId:101,deviceId:9,deviceSn:'SN9',color:'#FFF'}"));
        assertEquals(List.of("promise resolve false"), call("unbindDevice", "{panelId:100,cellId:101,color:'#FFF'}"));
        // None of these calls added a panel.
        assertEquals(2, layout.getDataSet().size());
    }

    @Test
    public void addComponentBindAndUnbindChangeTheCell() throws Exception {
        assertEquals(List.of("promise resolve true"), call("addComponent", "{panelId:100,cellId:101,color:'#FF445566'}"));
        // Adding a component also selects that cell.
        assertEquals(Long.valueOf(101), layout.getSelectedDevice().getCellId());
        assertEquals(List.of("promise resolve true"), call("bindDevice", "{panelId:100,cellId:101,deviceId:9,deviceSn:'SN9'}"));
        JSONObject bound = cell(dataSet("getPhysicalDataSet"), 0, 0);
        assertEquals(9, bound.getLong("deviceId"));
        assertEquals("SN9", bound.getString("deviceSn"));
        // Binding stores the device id and serial on the cell and marks it PLACED.
        assertEquals("PLACED", bound.getString("cellStatus"));

        // Unbinding clears the device, returns the cell to NODEVICE and applies the given colour.
        assertEquals(List.of("promise resolve true"), call("unbindDevice", "{panelId:100,cellId:101,color:'#FF445566'}"));
        JSONObject unbound = cell(dataSet("getPhysicalDataSet"), 0, 0);
        assertTrue(unbound.isNull("deviceId"));
        assertEquals("NODEVICE", unbound.getString("cellStatus"));
        assertEquals("#FF445566", unbound.getString("color"));
    }

    @Test
    public void bindDeviceNeedsAKnownPanelAndTheDevice() throws Exception {
        // An unknown panel, or a device without deviceSn, resolves false.
        assertEquals(List.of("promise resolve false"), call("bindDevice", "{panelId:999,cellId:101,deviceId:9,deviceSn:'SN9'}"));
        assertEquals(List.of("promise resolve false"), call("bindDevice", "{panelId:100,cellId:101,deviceId:9}"));
        // An inverter is its own cell, whatever cellId says.
        assertEquals(List.of("promise resolve true"), call("bindDevice", "{panelId:200,cellId:0,deviceId:5,deviceSn:'INV5'}"));
        // Panel 1 is the inverter, and its single cell takes the binding.
        JSONObject inverter = cell(dataSet("getPhysicalDataSet"), 1, 0);
        assertEquals("INV5", inverter.getString("deviceSn"));
        assertEquals("PLACED", inverter.getString("cellStatus"));
    }

    @Test
    public void updateComponentGroupConfigTurnsOnlyGroups() throws Exception {
        assertEquals(List.of("promise resolve true"), call("updateComponentGroupConfig", "{panelId:100,azimuth:90,dig:15}"));
        ComponentGroup group = (ComponentGroup) layout.getDataSet().get(0);
        // The 80 x 64 group at (0, 0), turned a quarter about its centre (40, 32), spans 64 x 80,
        // from (8, -8) to (72, 72).
        assertRect(new RectF(8, -8, 72, 72), group.getRealBounds());
        // The visible boundary is the union with the inverter, whose right edge is at 296.
        assertRect(new RectF(8, -8, 296, 72), layout.getMVisibleBoundary());
        assertEquals(15f, group.getDig(), 0f);
        // The inverter's panel is refused with the message as shown and keeps azimuth 0.
        assertEquals(List.of("promise reject -1 panelId is null"), call("updateComponentGroupConfig", "{panelId:200,azimuth:90}"));
        assertEquals(0f, layout.getDataSet().get(1).getInstallationAzimuthAngle(), 0f);
    }

    @Test
    public void deletesReleaseTheElectricalLines() throws Exception {
        // Nothing in the app fills the lines yet: two strings from the inverter, one per cell.
        ComponentGroup group = (ComponentGroup) layout.getDataSet().get(0);
        Device inverter = (Device) layout.getDataSet().get(1);
        for (ComponentInfo cell : group.getComponentList()) {
            List<ComponentInfo> children = new ArrayList<>(List.of(cell));
            layout.getElectricalInfo().add(new LineInfo(cell.getCellId() - 100, children, inverter));
        }
        JSONArray lines = dataSet("getElectricalDataSet");
        assertEquals(2, lines.length());
        // The inverter's cell 201 is the leader of each line.
        assertEquals(201, lines.getJSONObject(0).getJSONObject("leader").getLong("cellId"));
        assertEquals(101, lines.getJSONObject(0).getJSONArray("children").getJSONObject(0).getLong("cellId"));

        assertEquals(List.of("promise resolve true"), call("deleteComponent", "{panelId:100,cellId:101}"));
        assertEquals("BLANK", cell(dataSet("getPhysicalDataSet"), 0, 0).getString("cellStatus"));
        lines = dataSet("getElectricalDataSet");
        assertEquals(1, lines.length());
        assertEquals(2, lines.getJSONObject(0).getLong("lineId"));

        // The inverter goes; its string stays, leaderless.
        assertEquals(List.of("promise resolve true"), call("deletePanelGroup", "{panelId:200}"));
        // Only the group is left.
        assertEquals(1, layout.getDataSet().size());
        lines = dataSet("getElectricalDataSet");
        assertEquals(1, lines.length());
        assertFalse(lines.getJSONObject(0).has("leader"));

        assertEquals(List.of("promise resolve true"), call("deleteElectricalLine", "{lineId:2}"));
        assertEquals(0, dataSet("getElectricalDataSet").length());
        // Without a lineId nothing is deleted.
        assertEquals(List.of("promise resolve false"), call("deleteElectricalLine", "{}"));
    }

    @Test
    public void physicalDataSetFeedsBackAsTheSameLayout() throws Exception {
        // A BLANK cell is made first so the round trip covers one as well.
        call("deleteComponent", "{panelId:100,cellId:101}");
        String panels = dataSet("getPhysicalDataSet").toString();
        // The dataset JSON is passed back as physicalPanelList data for a second view, tag 12, and
        // must come out unchanged.
        view = (PhysicalLayoutGroupView) ui.createView("RNPhysicalLayout", 12, "{physicalPanelList:{data:" + panels + "}}");
        assertEquals(panels, new JSONArray(ui.call("PhysicalLayoutModule", "getPhysicalDataSet", "[12]").get(0)
                .substring("promise resolve ".length())).toString());
    }

    @Test
    public void resetAndClearSelectedStateActOnTheView() throws Exception {
        // Content 296 x 64 fitted at scale 3.04: cell 102's centre (60, 32) lies at (232, 500).
        assertTrue(ui.tap(view, 232, 500).get(0).contains("\"cellId\":102"));
        // The tap selected cell 102 in the model as well as in the event it produced.
        assertEquals(Long.valueOf(102), layout.getSelectedDevice().getCellId());
        assertEquals(List.of("promise resolve true"), call("clearSelectedState", null));
        assertNull(layout.getSelectedDevice());

        // A vertical drag from y 200 to 700 produces no output but moves the content, so the same
        // tap then finds no cell.
        assertEquals(List.of(), ui.touch(view, 500, 200, 500, 700));
        assertEquals(List.of(), ui.tap(view, 232, 500));
        // reset resolves null and restores the fitted view, so the first tap hits cell 102 again.
        assertEquals(List.of("promise resolve null"), call("reset", null));
        assertTrue(ui.tap(view, 232, 500).get(0).contains("\"cellId\":102"));
    }
}
