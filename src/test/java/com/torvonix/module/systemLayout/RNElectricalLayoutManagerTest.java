/*
 * Drives the RNElectricalLayout view manager through UiHost. Each test starts from a view made
 * under tag 21 from PROPS and laid out 1000 x 1000. The tests then check the rectangles it fills,
 * the events a tap sends to JS, clearing by null props, and the module's reset restoring the
 * fitted layout. Events are matched by substrings of the text lines UiHost collects, so the order
 * of fields in the JSON does not matter.
 */
package com.torvonix.module.systemLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.draradex.solar.powerstationsystemlayout.view.ElectricalLayoutGroupView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNElectricalLayoutManagerTest {
    /**
     * An inverter (96 x 64 at the left) with one line of two 40 x 64 cells from x 116; content
     * 196 x 64 is fitted at scale 4.59: the root's centre lies at (270, 500), cell 2's at (858, 500).
     */
    static final String PROPS = "{electricPanelList:{needReset:true,data:[{"
            + "root:{deviceType:{type:1,key:'INVERTER'},belongToPanelId:200,cellId:201,deviceName:'INV',color:'#FFFF0000'},"
            + "lineList:[{lineId:1,cellList:[{deviceType:{type:16},belongToPanelId:100,cellId:101,color:'#FF00FF00'},"
            + "{deviceType:{type:16},belongToPanelId:100,cellId:102,cellStatus:'PLACED',color:'#FF0000FF'}]}]}]}}";

    UiHost ui;
    View view;

    @Before
    public void setUp() throws Exception {
        ui = new UiHost();
        view = ui.createView("RNElectricalLayout", 21, PROPS);
    }

    @Test
    public void electricPanelListDrawsRootAndLineCells() {
        // The root is filled first, then the line's cells in list order. The first cell starts 20
        // px right of the inverter's 96 px width, and each colour is the one given in PROPS.
        assertEquals(List.of("[0.0,0.0][96.0,64.0] FFFF0000", "[116.0,0.0][156.0,64.0] FF00FF00",
                "[156.0,0.0][196.0,64.0] FF0000FF"), UiHost.fills(view));
    }

    @Test
    public void tapOnCellSendsItWithItsRoot() {
        List<String> out = ui.tap(view, 858, 500);
        assertEquals(1, out.size());
        assertTrue(out.get(0), out.get(0).startsWith("event RCTEventEmitter receiveEvent 21 \"panelDeviceSelectChanged\" "));
        assertTrue(out.get(0), out.get(0).contains("\"title\":\"1.1.2\""));
        assertTrue(out.get(0), out.get(0).contains("\"panelType\":\"INVERTER\""));
        assertTrue(ui.tap(view, 270, 500).get(0).contains("\"cellId\":201"));
        // At scale 4.59 the 64 px tall content spans about y 353 to 647 around the centre at 500,
        // so y 100 misses every cell and nothing is sent.
        assertEquals(List.of(), ui.tap(view, 500, 100));
    }

    @Test
    public void aClearedPanelListOrColourClearsTheLayout() {
        ViewManager manager = ui.host.viewManager("RNElectricalLayout");
        // Null panel data clears every fill, even in the same update that sets a new background
        // colour.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("electricPanelList", null, "bgColor", "#FFF")));
        assertEquals(List.of(), UiHost.fills(view));
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("bgColor", null)));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) ((ElectricalLayoutGroupView) view).getZoomLayoutView().getBackground()).getColor());
    }

    @Test
    public void moduleResetFitsLayoutAgain() throws Exception {
        // A drag from y 200 to 700 sends nothing but moves the layout, so the point that held cell
        // 2 no longer hits a cell.
        assertEquals(List.of(), ui.touch(view, 500, 200, 500, 700));
        assertEquals(List.of(), ui.tap(view, 858, 500));
        // Reset is a module call that names the view's tag. It resolves with null, and once its
        // batch ends, cell 2 is back under x 858.
        assertEquals(List.of("promise resolve null"), ui.call("ElectricalLayoutModule", "reset", "[21]"));
        assertTrue(ui.tap(view, 858, 500).get(0).contains("\"cellId\":102"));
    }
}
