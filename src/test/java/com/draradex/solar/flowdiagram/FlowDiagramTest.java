/*
 * Lays out a FlowDiagram at a fixed 600 × 900 px and checks the geometry its render works out.
 * This covers the legend areas and icon centres of each position, the line paths that run to the
 * CENTER legend, and the hit test that routes a tap to a legend or to the blank listener. put sets
 * a legend at a position on the render, and layout must run after it, because the areas and paths
 * are worked out during layout.
 */
package com.draradex.solar.flowdiagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.draradex.solar.flowdiagram.FlowLegend.LegendPosition;
import com.draradex.solar.flowdiagram.render.DefaultLegendRender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout the drawing rests on: where legends and their areas go, which lines run to CENTER,
 * and which taps hit a legend.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowDiagramTest {

    /**
     * The application context from Robolectric, shared by the diagram and every legend render.
     */
    private Context context;
    private FlowDiagram diagram;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A new diagram for each test, so legends from one test never carry over to the next.
        diagram = new FlowDiagram(context);
    }

    @Test
    public void sideColumnsCentreOnTheirWidestLegendAndRowsPinToTheEdges() {
        // An empty name keeps this legend narrow, so the column's width comes from the long name
        // at CENTER_LEFT.
        FlowLegend topLeft = put(LegendPosition.TOP_LEFT, "", true);
        FlowLegend centerLeft = put(LegendPosition.CENTER_LEFT, "A much longer grid name", true);
        FlowLegend bottomRight = put(LegendPosition.BOTTOM_RIGHT, "Load", true);
        layout();

        int leftWidth = centerLeft.getAreaInfo().width();
        // Every legend in the left column centres its icon at half the widest area's width.
        assertEquals(leftWidth / 2f, topLeft.getIconCenterPoint().x, 0.01);
        assertEquals(leftWidth / 2f, centerLeft.getIconCenterPoint().x, 0.01);
        // The top row is pinned to the top edge.
        assertEquals(0, topLeft.getAreaInfo().top);
        assertEquals(topLeft.getIconCenterPoint().x, topLeft.getAreaInfo().exactCenterX(), 1);
        // The centre row sits at half of the 900 px height.
        assertEquals(450, centerLeft.getIconCenterPoint().y, 0.01);
        // A bottom-right area is pinned to the corner at 600 × 900 and keeps its own size.
        assertEquals(new Rect(600 - bottomRight.getAreaInfo().width(), 900 - bottomRight.getAreaInfo().height(), 600, 900),
                bottomRight.getAreaInfo());
    }

    @Test
    public void linesRunToCenterWhileCenterIsPlaced() {
        FlowLegend center = put(LegendPosition.CENTER, "Inverter", true);
        FlowLegend topLeft = put(LegendPosition.TOP_LEFT, "PV", true);
        FlowLegend bottomRight = put(LegendPosition.BOTTOM_RIGHT, "Battery", true);
        // A legend flagged with EV also gets a second path, path2.
        bottomRight.setHasEv(true);
        // A legend without an icon gets no area and no line.
        FlowLegend noIcon = put(LegendPosition.TOP_RIGHT, "Grid", false);
        layout();

        // Without corner radius the line steps from its start to its end at CENTER.
        PointF start = topLeft.getLineStartPos();
        PointF end = topLeft.getLineEndPos();
        assertEquals(center.getIconCenterPoint().x, end.x, 0.01);
        // Without corner radius the path is made of straight axis-aligned steps. Its length is
        // therefore |dx| + |dy| between start and end, with 0.5 px allowed for rounding.
        assertEquals(Math.abs(end.x - start.x) + Math.abs(end.y - start.y), topLeft.getPathMeasure().getLength(), 0.5);
        // The EV battery line comes too.
        assertNotNull(bottomRight.getPath2());
        assertNull(noIcon.getAreaInfo());
        assertNull(noIcon.getPath());

        diagram.getRender().setFlowLegend(LegendPosition.CENTER, null);
        // With CENTER removed there is nothing for lines to end at. After the update, paths are
        // cleared while areas stay.
        diagram.notifyDataSetChanged();
        assertNull(topLeft.getPath());
        assertNotNull(topLeft.getAreaInfo());
    }

    @Test
    public void aTapHitsTheLegendWhoseAreaHoldsItElseTheBlank() {
        put(LegendPosition.CENTER, "Inverter", true);
        FlowLegend topLeft = put(LegendPosition.TOP_LEFT, "PV", true);
        layout();
        List<String> taps = new ArrayList<>();
        diagram.setOnLegendClickListener(new FlowDiagram.OnLegendClickListener() {
            @Override
            public void onLegendClick(LegendPosition legendPosition, FlowLegend legend) {
                taps.add(legendPosition + " " + legend.getName());
            }

            @Override
            public void onBlankClick() {
                taps.add("blank");
            }
        });

        Rect area = topLeft.getAreaInfo();
        // A point just inside the area's bottom-left corner hits the legend.
        tap(area.left + 1, area.bottom - 1);
        // A point one pixel to the right of the area hits nothing, so the blank listener is
        // called.
        tap(area.right + 1, area.top);
        assertEquals(List.of("TOP_LEFT PV", "blank"), taps);
    }

    private FlowLegend put(LegendPosition position, String name, boolean withIcon) {
        // Every legend carries the value 1.0 in kW, so only its name and position differ between
        // tests.
        FlowLegend legend = new FlowLegend(name, 1.0, "kW");
        legend.setLegendPosition(position);
        legend.setLegendRender(new DefaultLegendRender(context));
        if (withIcon) {
            // A 40 × 40 bitmap gives the legend an icon to measure.
            legend.setIconBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        }
        diagram.getRender().setFlowLegend(position, legend);
        return legend;
    }

    private void layout() {
        // Exact measure specs force the diagram to 600 × 900, the size the expected coordinates
        // rest on.
        diagram.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        diagram.layout(0, 0, 600, 900);
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down event and an up event at the same point 50 ms apart are sent as a tap.
        diagram.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        diagram.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
