/*
 * Drives the RNPhysicalLayout view manager through UiHost, making a view under tag 11 in each test
 * from the panels that props wraps. The tests check the drawn fills, taps on a plain group and on
 * a turned one, clearing by null props, and the reset view command. That command comes through the
 * UI manager's dispatchCommand rather than through a module call.
 */
package com.torvonix.module.systemLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.draradex.solar.powerstationsystemlayout.view.PhysicalLayoutGroupView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNPhysicalLayoutManagerTest {
    /** One row of two cells at (0, 0), 40 x 64 px each; fitted into 1000 x 1000 less 50 px a side. */
    static final String GROUP = "{panelId:100,panelType:'MODULE',x:0,y:0,azimuth:AZ,rowCount:1,columnCount:2,"
            + "cellList:[{cellId:101,xIndex:1,yIndex:1,color:'#FF00FF00',cellStatus:'NODEVICE'},"
            + "{cellId:102,deviceId:7,deviceSn:'SN7',xIndex:2,yIndex:1,color:'#FF0000FF',cellStatus:'PLACED'}]}";
    /**
     * Given no size, the inverter is drawn 96 x 64 from its x of 200, as the fills test shows.
     */
    static final String INVERTER = "{panelId:200,panelType:'INVERTER',x:200,y:0,cellList:[{cellId:201,color:'#FFFF0000'}]}";

    UiHost ui;

    @Before
    public void setUp() throws Exception {
        ui = new UiHost();
    }

    static String props(String... panels) {
        return "{physicalPanelList:{needReset:true,data:[" + String.join(",", panels) + "]}}";
    }

    @Test
    public void panelListDrawsPanelsAndCells() throws Exception {
        View view = ui.createView("RNPhysicalLayout", 11, props(GROUP.replace("AZ", "0"), INVERTER));
        // Group cells come in list order, cell 1 (xIndex 1) at x 0 to 40 and cell 2 at 40 to 80,
        // then the inverter.
        assertEquals(List.of("[0.0,0.0][40.0,64.0] FF00FF00", "[40.0,0.0][80.0,64.0] FF0000FF",
                "[200.0,0.0][296.0,64.0] FFFF0000"), UiHost.fills(view));
    }

    @Test
    public void tapOnCellSendsPanelDeviceSelectChanged() throws Exception {
        View view = ui.createView("RNPhysicalLayout", 11, props(GROUP.replace("AZ", "0")));
        // Content 80 x 64 fitted at scale 11.25: x 50..950, y 140..860; cell 2 is the right half.
        List<String> out = ui.tap(view, 725, 500);
        assertEquals(1, out.size());
        assertTrue(out.get(0), out.get(0).startsWith("event RCTEventEmitter receiveEvent 11 \"panelDeviceSelectChanged\" "));
        assertTrue(out.get(0), out.get(0).contains("\"cellId\":102"));
        assertTrue(out.get(0), out.get(0).contains("\"cellStatus\":\"PLACED\""));
        assertTrue(out.get(0), out.get(0).contains("\"panelType\":\"MODULE\""));
        // y 100 is above the content's top at view y 140.
        assertEquals(List.of(), ui.tap(view, 500, 100));
    }

    @Test
    public void tapFindsCellOfTurnedGroup() throws Exception {
        View view = ui.createView("RNPhysicalLayout", 11, props(GROUP.replace("AZ", "90")));
        // Turned a quarter clockwise, cell 1 lies on top (content y 12, view y 275), cell 2 below;
        // content x 41.8 is right of the unturned middle.
        assertTrue(ui.tap(view, 520, 275).get(0).contains("\"cellId\":101"));
        // (480 - 50) / 11.25 = 38.2 is left of the middle, where the unturned cell 1 would be.
        // (725 - 140) / 11.25 = 52 is the turned cell 2's centre row, 20 below the middle at 32.
        assertTrue(ui.tap(view, 480, 725).get(0).contains("\"cellId\":102"));
    }

    @Test
    public void aClearedPanelListOrColourClearsTheLayout() throws Exception {
        View view = ui.createView("RNPhysicalLayout", 11, props(INVERTER));
        ViewManager manager = ui.host.viewManager("RNPhysicalLayout");
        // A null physicalPanelList removes every fill, even alongside a new background colour.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("physicalPanelList", null, "bgColor", "#FFF")));
        assertEquals(List.of(), UiHost.fills(view));
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("bgColor", null)));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) ((PhysicalLayoutGroupView) view).getZoomLayoutView().getBackground()).getColor());
    }

    @Test
    public void resetCommandFitsLayoutAgain() throws Exception {
        View view = ui.createView("RNPhysicalLayout", 11, props(GROUP.replace("AZ", "0")));
        // The drag sends no event but moves the layout, so the tap at cell 2's point then finds
        // nothing.
        assertEquals(List.of(), ui.touch(view, 500, 200, 500, 700));
        assertEquals(List.of(), ui.tap(view, 725, 500));
        // reset is a view manager command. Its id comes from the commands map and is dispatched to
        // tag 11 in a UI block, after which the fitted layout puts cell 2 back under (725, 500).
        int reset = (Integer) ui.host.viewManager("RNPhysicalLayout").getCommandsMap().get("reset");
        ui.ui(hierarchy -> hierarchy.dispatchCommand(11, reset, null));
        assertTrue(ui.tap(view, 725, 500).get(0).contains("\"cellId\":102"));
    }
}
