/*
 * Sets up a React Native UI side inside Robolectric so that view managers can be tested with UI
 * blocks and JS calls. The constructor must run first: it pauses frames, gives ReactChoreographer
 * a fresh instance, installs a proxy CatalystInstance whose queues are all the main thread, and
 * adds root view 1. createView, ui and call then queue work on the UIManagerModule and end the
 * batch, which dispatches view updates and advances the main looper in 16 ms steps. touch and tap
 * send MotionEvents straight to a view, and every method that returns output slices host.out from
 * where it stood before the action.
 */
package com.torvonix.module.systemLayout;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.modules.core.ReactChoreographer;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.torvonix.host.ReactHost;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowChoreographer;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The runtime's UI side around the shared host: the UIManagerModule that the CatalystInstance
 * holds, made as React Native's core package makes it, and a root view. Views are created, laid
 * out and given commands in UI blocks, and each JS call ends its batch as the bridge does, so the
 * blocks it queued run.
 */
final class UiHost {
    /**
     * Tag of the root FrameLayout. Every created view is laid out under it, so views need other
     * tags, as 11 and 21 are in the tests.
     */
    static final int ROOT_TAG = 1;
    final ReactHost host = new ReactHost();
    /**
     * The proxy reads this on each getNativeModule, so it answers null until the constructor
     * assigns the module.
     */
    private UIManagerModule uiManager;
    private int batchId;

    UiHost() throws Exception {
        // The UI manager asks for a frame on every frame: frames come only as the clock is moved.
        ShadowChoreographer.setPaused(true);
        // One per process in the app; each test has its own main thread Choreographer.
        Field instance = ReactChoreographer.class.getDeclaredField("sInstance");
        // The field is static, so it is set on no object. Nulling it first makes initialize build
        // a new instance rather than keep one left by an earlier test.
        instance.setAccessible(true);
        instance.set(null, null);
        ReactChoreographer.initialize();
        MessageQueueThreadSpec main = MessageQueueThreadSpec.mainThreadSpec();
        // Both the JS queue and the native modules queue use the main thread, so all work runs
        // only when the Robolectric main looper is advanced.
        ReactQueueConfiguration queues = ReactQueueConfigurationImpl.create(
                ReactQueueConfigurationSpec.builder().setJSQueueThreadSpec(main).setNativeModulesQueueThreadSpec(main).build(),
                e -> {
                    // An exception on either queue is rethrown, so it fails the test instead of
                    // being lost.
                    throw new RuntimeException(e);
                });
        host.context.initializeWithInstance((CatalystInstance) Proxy.newProxyInstance(
                CatalystInstance.class.getClassLoader(), new Class<?>[]{CatalystInstance.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getReactQueueConfiguration":
                            return queues;
                        case "getNativeModule":
                            // The UI manager is found by its class or by the name UIManager; any
                            // other module is null.
                            return args[0] == UIManagerModule.class || "UIManager".equals(args[0]) ? uiManager : null;
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                }));
        uiManager = new UIManagerModule(host.context, host.viewManagers, -1);
        uiManager.initialize();
        // The root is added in a UI block and its batch is ended, so the root exists before any
        // createView.
        ui(hierarchy -> hierarchy.addRootView(ROOT_TAG, new FrameLayout(host.context)));
    }

    /** Creates a view by its manager's name under this tag, with props, laid out 1000 x 1000. */
    View createView(String manager, int tag, String props) throws Exception {
        // The props text must be a JSON object, because plain turns it into the JavaOnlyMap that
        // the block below casts to.
        Object map = plain(new JSONObject(props));
        View[] view = new View[1];
        ui(hierarchy -> {
            hierarchy.createView(new ThemedReactContext(host.context, host.hostActivity), tag, manager, new ReactStylesDiffMap((JavaOnlyMap) map));
            // The view is placed at 0, 0 under the root at 1000 x 1000, the size that every tap
            // coordinate in the tests is worked out for.
            hierarchy.updateLayout(ROOT_TAG, tag, 0, 0, 1000, 1000);
            view[0] = hierarchy.resolveView(tag);
        });
        return view[0];
    }

    /** JSON as the bridge hands it over: maps, arrays, numbers as doubles. */
    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            // Keys and values alternate, as JavaOnlyMap.of takes them, and nested objects and
            // arrays convert recursively.
            List<Object> keysAndValues = new ArrayList<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                keysAndValues.add(key);
                keysAndValues.add(plain(((JSONObject) value).get(key)));
            }
            return JavaOnlyMap.of(keysAndValues.toArray());
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return JavaOnlyArray.from(list);
        }
        // JSONObject.NULL becomes a real null, so a JSON null clears a prop. Strings, numbers and
        // booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    /** Runs a block on the UI side and ends the batch. */
    void ui(UIBlock block) {
        uiManager.addUIBlock(block);
        endBatch();
    }

    /** A JS call on a module; returns what it answered once its batch ended. */
    List<String> call(String module, String method, String args) throws Exception {
        int from = host.out.size();
        host.call(module, method, args);
        endBatch();
        // A copy of the new entries, so later output does not change what the caller got.
        return new ArrayList<>(host.out.subList(from, host.out.size()));
    }

    /**
     * What onBatchComplete does once a root view is attached through Yoga (which needs its
     * native library): dispatch the queued UI operations, then run the main looper.
     */
    private void endBatch() {
        uiManager.getUIImplementation().dispatchViewUpdates(batchId++);
        // Twenty frames: the blocks run on the first, what they post after 100 ms on later ones.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        host.settle();
    }

    /** A finger down at one point and up at another; returns what JS received. */
    List<String> touch(View view, float x, float y, float toX, float toY) {
        int from = host.out.size();
        long time = SystemClock.uptimeMillis();
        // All three events share one down time, with the move 10 ms and the up 20 ms later. A tap
        // is the same gesture with the same point given twice.
        dispatch(view, MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        dispatch(view, MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        dispatch(view, MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        host.settle();
        return new ArrayList<>(host.out.subList(from, host.out.size()));
    }

    /** The filled rectangles a view draws, in its content coordinates, with their colours. */
    static List<String> fills(View view) {
        List<String> fills = new ArrayList<>();
        // Only drawRect(RectF, Paint) is overridden, so rectangles drawn through other calls or
        // with a stroke style are not listed. The rect is recorded as passed in, before the canvas
        // matrix is applied, which is why the values are content coordinates.
        view.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                if (paint.getStyle() == Paint.Style.FILL) {
                    // toShortString gives the left, top, right, bottom form and %08X gives the
                    // ARGB colour, e.g. [0.0,0.0][96.0,64.0] FFFF0000.
                    fills.add(rect.toShortString() + String.format(" %08X", paint.getColor()));
                }
            }
        });
        return fills;
    }

    List<String> tap(View view, float x, float y) {
        return touch(view, x, y, x, y);
    }

    private static void dispatch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
