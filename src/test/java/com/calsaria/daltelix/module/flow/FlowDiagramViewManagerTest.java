/*
 * Drives the RNFlowDiagram view the way React Native does. setUp gets the registered view manager
 * from a ReactHost and creates one FlowDiagramGroup. Each test sends props as JSON, which map()
 * turns into a ReactStylesDiffMap, and layout() sizes the view to 600 by 900 pixels. draw() then
 * replays the diagram onto a recording Canvas, and the assertions count its entries by prefix.
 * Every setProps call goes to the same view and carries only the keys it names.
 */
package com.calsaria.daltelix.module.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.draradex.solar.flowdiagram.FlowDiagramGroup;
import com.draradex.solar.flowdiagram.FlowLegend;
import com.draradex.solar.flowdiagram.FlowLegend.LegendPosition;
import com.draradex.solar.flowdiagram.SizeUtils;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.torvonix.host.ReactHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * RNFlowDiagram as React Native drives it: created by the registered view manager, props set as
 * diff maps, laid out at a fixed size, drawn, tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowDiagramViewManagerTest {

    /**
     * Icon prop shared by all legends. Its outer width of 40, not the 48 of the source, is what
     * the legend test expects as the icon bitmap's width after dp2px.
     */
    private static final String ICON = "{'width': 40, 'height': 40,"
            + " 'source': {'uri': 'icon_flowgroup_ct', 'width': 48, 'height': 48}}";

    private ReactHost host;
    private ViewManager<View, ?> manager;
    private FlowDiagramGroup view;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        host = new ReactHost();
        manager = host.viewManager("RNFlowDiagram");
        ThemedReactContext themed = new ThemedReactContext(host.context, host.context);
        // Creates the view with tag 1 and no initial props or state. The cast to FlowDiagramGroup
        // lets the tests reach its background image view and its renderer.
        view = (FlowDiagramGroup) manager.createView(1, themed, null, null, new JSResponderHandler());
    }

    @Test
    public void backgroundShowsTheNamedDrawableAndKeepsItForAnUnknownName() throws Exception {
        setProps("{'background': {'source': {'uri': 'icon_flowgroup_ct'}}}");
        assertNotNull(view.getBgImageView().getDrawable());

        // No drawable matches this name, and the assertion shows that the drawable from the first
        // call is still in place rather than cleared.
        setProps("{'background': {'source': {'uri': 'no_such_background'}}}");
        assertNotNull(view.getBgImageView().getDrawable());
    }

    @Test
    public void legendsAreLaidOutAndDrawnWithTheirLinesToCenter() throws Exception {
        setProps("{'centerLegend': {'icon': " + ICON + ", 'name': 'Inverter', 'type': 'inverter'},"
                + " 'topLeftLegend': {'icon': " + ICON + ", 'name': 'PV', 'value': 1.5, 'unit': 'kW',"
                + "   'stateIcon': " + ICON + "},"
                + " 'bottomRightLegend': {'icon': " + ICON + ", 'name': 'Load', 'value': 2, 'unit': 'kW'}}");
        // Line ends and icon positions are only checked after layout has given the view its fixed
        // size.
        layout();
        List<String> drawn = draw();

        FlowLegend topLeft = legend(LegendPosition.TOP_LEFT);
        int iconSize = SizeUtils.dp2px(host.context, 40);
        assertEquals(iconSize, topLeft.getIconBitmap().getWidth());
        assertNotNull(topLeft.getPath());
        assertNotNull(legend(LegendPosition.BOTTOM_RIGHT).getPath());
        // The top-left line must end at the x of the centre legend's icon centre, to within 0.01
        // px.
        assertEquals(legend(LegendPosition.CENTER).getIconCenterPoint().x, topLeft.getLineEndPos().x, 0.01);
        // Icons, state icon, texts and the two lines.
        assertEquals(4, count(drawn, "bitmap"));
        assertTrue(drawn.toString(), drawn.contains("text PV"));
        assertTrue(drawn.toString(), drawn.contains("text Load"));
        // The two legends around the centre give the two recorded paths.
        assertEquals(2, count(drawn, "path"));
    }

    @Test
    public void linePropsColourTheLinesAndAddArrows() throws Exception {
        setProps("{'centerLegend': {'icon': " + ICON + "},"
                + " 'centerLeftLegend': {'icon': " + ICON + ", 'name': 'Grid'},"
                + " 'line': {'color': '#FF0000', 'strokeWidth': 3, 'showArrow': true, 'arrowSize': 6}}");
        layout();
        List<String> drawn = draw();

        // '#FF0000' parses to Color.RED, which is -65536, and a strokeWidth of 3 is scaled through
        // dp2px. The expected entry is therefore "path -65536 <px>", and matching both colour and
        // width skips paths drawn with other paints.
        String line = "path " + Color.RED + " " + (float) SizeUtils.dp2px(host.context, 3f);
        // The line itself, then its arrow.
        assertEquals(drawn.toString(), 2, count(drawn, line));
    }

    @Test
    public void dotPropsDrawTheDotOnAFlowingLineOnly() throws Exception {
        // %s takes the flowEnable flag, so the same legend can be sent once flowing and once not.
        String legend = "'centerRightLegend': {'icon': " + ICON + ", 'name': 'Battery', 'state': {'flowEnable': %s, 'enable': true}}";
        setProps("{'centerLegend': {'icon': " + ICON + "}, " + String.format(legend, "true")
                + ", 'dot': {'color': '#00FF00', 'radius': 5}}");
        layout();
        // draw() runs twice here, once for the failure message and once for the count. A matching
        // circle must carry Color.GREEN and the dp2px-scaled radius of 5.
        assertEquals(draw().toString(), 1, count(draw(), "circle " + Color.GREEN + " " + (float) SizeUtils.dp2px(host.context, 5)));

        // Only the legend is sent again, now with flowEnable false, and layout() is not repeated.
        // After this no circle of any colour may be drawn.
        setProps("{" + String.format(legend, "false") + "}");
        assertEquals(0, count(draw(), "circle"));
    }

    @Test
    public void tappingALegendEmitsItsType() throws Exception {
        setProps("{'centerLegend': {'icon': " + ICON + ", 'type': 'inverter'},"
                + " 'bottomLeftLegend': {'icon': " + ICON + ", 'name': 'Battery', 'type': 'battery'}}");
        layout();
        // The legend's hit area is read from the renderer after layout, and the tap lands on its
        // centre in view coordinates.
        Rect area = legend(LegendPosition.BOTTOM_LEFT).getAreaInfo();
        tap(area.centerX(), area.centerY());

        // settle() runs before host.out is read, so the emitted event has already come through.
        host.settle();
        assertTrue(host.out.toString(),
                host.out.contains("event RCTDeviceEventEmitter emit \"onLegendTaped\" {\"type\":\"battery\"}"));
    }

    @Test
    public void anEmptyLegendPropRemovesTheLegend() throws Exception {
        setProps("{'topCenterLegend': {'icon': " + ICON + "}}");
        assertNotNull(legend(LegendPosition.TOP_CENTER));
        // An empty map for a position removes that legend. No layout is needed, because the
        // renderer lookup already reflects the props.
        setProps("{'topCenterLegend': {}}");
        assertNull(legend(LegendPosition.TOP_CENTER));
    }

    private FlowLegend legend(LegendPosition position) {
        // Looks the legend up through the diagram's renderer; the last test relies on this giving
        // null once the legend is removed.
        return view.getFlowDiagram().getRender().getFlowLegendByPosition(position);
    }

    private void setProps(String json) throws Exception {
        // The JSON uses single quotes, which org.json's parser accepts. The resulting map is
        // wrapped as the diff map that updateProperties expects.
        manager.updateProperties(view, new ReactStylesDiffMap(map(new JSONObject(json))));
    }

    /** As React Native's UI manager sizes a view. */
    private void layout() {
        // EXACTLY specs fix the view at 600 by 900, the same size as the bitmap that draw()
        // records into.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 900);
    }

    private void tap(float x, float y) {
        // Both events share one down time and go straight to dispatchTouchEvent, with the up event
        // 50 ms after the down. The view therefore sees one complete tap at a single point.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private List<String> draw() {
        List<String> drawn = new ArrayList<>();
        // This anonymous Canvas over a real bitmap records these four overloads without drawing
        // anything. Calls through any other drawing method or overload reach Canvas unchanged and
        // are not recorded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                drawn.add("path " + paint.getColor() + " " + paint.getStrokeWidth());
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                drawn.add("circle " + paint.getColor() + " " + radius);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add("text " + text);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add("bitmap");
            }
        };
        // Only the diagram returned by getFlowDiagram() is drawn onto the recording canvas.
        view.getFlowDiagram().draw(canvas);
        return drawn;
    }

    private static int count(List<String> drawn, String prefix) {
        int count = 0;
        for (String item : drawn) {
            // Matching is by prefix, so "path" counts every path, while a longer prefix with
            // colour and width counts only paths drawn with that paint.
            count += item.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }

    /**
     * Copies a JSONObject into a JavaOnlyMap recursively. Nested objects become nested maps, and
     * every number becomes a double, so 3 becomes 3.0. Booleans stay booleans, and any JSON array
     * is passed as an empty array, so its items never reach the manager.
     */
    private static JavaOnlyMap map(JSONObject json) throws Exception {
        JavaOnlyMap map = new JavaOnlyMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, map((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, JavaOnlyArray.from(new ArrayList<>()));
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else {
                // Every other value is cast to String; the props used in these tests contain no
                // JSON null.
                map.putString(key, (String) value);
            }
        }
        return map;
    }
}
