/*
 * Does for a chart view what React Native would: create builds it through its ViewManager and
 * gives it a fixed 1080 x 600 layout, setProps turns relaxed JSON into a ReactStylesDiffMap for
 * updateProperties, tap and drag dispatch MotionEvents, and events reads back and clears the
 * receiveEvent calls that ShadowReactContext recorded in JS_CALLS.
 */
package com.torvonix.module.rnCharts;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.torvonix.host.ReactHost;
import com.torvonix.host.ShadowReactContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What React Native does for a chart view: creates it through its manager, sets props from JSON,
 * lays it out and touches it; and the view events it sent.
 */
final class ChartTestSupport {
    private ChartTestSupport() {
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V create(ReactHost host, ViewManager manager, int tag) {
        V view = (V) manager.createView(tag, new ThemedReactContext(host.context, host.context), null, null, null);
        // An exact 1080 x 600 measure and layout gives the chart a real content area, so the pixel
        // positions the tests tap at land inside it.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 600);
        return view;
    }

    /** Sets the props of one JS update, given as a JSON object. */
    static void setProps(ViewManager manager, View view, String json) throws Exception {
        // org.json accepts unquoted keys and single quotes, so props can be written as
        // {periodType: 2}.
        manager.updateProperties(view, new ReactStylesDiffMap((ReadableMap) plain(new JSONObject(json))));
    }

    /**
     * Converts parsed JSON recursively into React Native's Java-only types: objects become
     * JavaOnlyMap, arrays JavaOnlyArray, every number a Double, and JSONObject.NULL becomes null;
     * {a: 1, b: [true]} gives a=1.0 and b=[true].
     */
    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            // JavaOnlyMap.from(Map) passes the map as one key: put each value.
            JavaOnlyMap map = new JavaOnlyMap();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object item = plain(((JSONObject) value).get(key));
                if (item instanceof JavaOnlyMap) {
                    map.putMap(key, (JavaOnlyMap) item);
                } else if (item instanceof JavaOnlyArray) {
                    map.putArray(key, (JavaOnlyArray) item);
                } else if (item instanceof Double) {
                    map.putDouble(key, (Double) item);
                } else if (item instanceof Boolean) {
                    map.putBoolean(key, (Boolean) item);
                } else {
                    // Strings and nulls both end here, so a JSON null is stored through putString
                    // as a null value.
                    map.putString(key, (String) item);
                }
            }
            return map;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return JavaOnlyArray.from(list);
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == JSONObject.NULL ? null : value;
    }

    static void tap(View chart, float x, float y) {
        touch(chart, MotionEvent.ACTION_DOWN, x, y);
        touch(chart, MotionEvent.ACTION_UP, x, y);
    }

    static void drag(View chart, float fromX, float toX, float y) {
        touch(chart, MotionEvent.ACTION_DOWN, fromX, y);
        // Four equal MOVE steps between the ends: from 800 to 300 they fall at 675, 550, 425 and
        // 300.
        for (int step = 1; step <= 4; step++) {
            touch(chart, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4f, y);
        }
        touch(chart, MotionEvent.ACTION_UP, toX, y);
    }

    private static void touch(View chart, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        chart.dispatchTouchEvent(event);
        // Events from obtain come from a shared pool, so each one is returned once the view has
        // handled it.
        event.recycle();
    }

    /** The payloads of the view events of that name sent so far; forgets all events. */
    static List<JSONObject> events(String name) throws Exception {
        List<JSONObject> payloads = new ArrayList<>();
        // Reading and clearing under the list's lock makes them one step for any code that locks
        // the same list; every call is cleared, not just the matched ones, so the next read sees
        // only later events.
        synchronized (ShadowReactContext.JS_CALLS) {
            for (Object[] call : ShadowReactContext.JS_CALLS) {
                // Recorded calls hold the method at index 1, the event name at 3 and its payload
                // at 4.
                if ("receiveEvent".equals(call[1]) && name.equals(call[3])) {
                    payloads.add(new JSONObject(ReactHost.toJson(call[4])));
                }
            }
            ShadowReactContext.JS_CALLS.clear();
        }
        return payloads;
    }
}
