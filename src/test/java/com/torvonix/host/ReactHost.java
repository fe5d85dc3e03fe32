/*
 * Runs the app's React Native native modules inside a JVM test. The constructor builds the modules
 * and view managers from the application's packages. call() invokes one @ReactMethod with JSON
 * arguments, and settle() pumps the main looper, then turns queued JS calls and started activities
 * into text lines in out. out, startedActivities and ShadowReactContext.JS_CALLS are shared across
 * calls; settle drains JS_CALLS. Every call ends with settle, so its lines are complete when it
 * returns. Arguments are converted on the way in by fromJson, plain and toMap, and results on the
 * way out by toJson and jsonValue.
 */
package com.torvonix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ViewManager;
import com.torvonix.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The host's part: what the React Native runtime does for the app's native side, without a JS
 * engine. It takes the package list of the real MainApplication, creates the modules and view
 * managers, performs JS-side calls (module, method, JSON arguments) and records what comes back:
 * promises, callbacks, events, and the activities a call starts.
 */
public class ReactHost {
    public final Application app;
    public final ReactApplicationContext context;
    /** The launcher, attached as the current activity but not created: there is no JS bundle. */
    public final Activity hostActivity;
    /**
     * Names of the core modules offered by TurboReactPackage instances. They are only listed,
     * never created, so module() cannot find them.
     */
    public final List<String> coreModuleNames = new ArrayList<>();
    /**
     * Modules created eagerly from every other package, searched in order by module().
     */
    public final List<NativeModule> modules = new ArrayList<>();
    public final List<ViewManager> viewManagers = new ArrayList<>();
    /** Every answer so far, one line each. */
    public final List<String> out = new ArrayList<>();
    /** The activities the calls started, launched. */
    public final List<Activity> startedActivities = new ArrayList<>();

    /**
     * getPackages returns a raw list of packages, hence the unchecked cast in the loop.
     */
    @SuppressWarnings("unchecked")
    public ReactHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        context = new ReactApplicationContext(app);
        ReactNativeHost host = ((ReactApplication) app).getReactNativeHost();
        // getPackages is not public on ReactNativeHost, so it is looked up as a declared method
        // and made accessible.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(host)) {
            if (reactPackage instanceof TurboReactPackage) {
                // React Native's own modules, created lazily by the runtime.
                coreModuleNames.addAll(((TurboReactPackage) reactPackage).getReactModuleInfoProvider().getReactModuleInfos().keySet());
                continue;
            }
            // Every module and view manager shares the one context created above.
            modules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        // get() without setup() leaves the activity uncreated. onHostResume then makes it the
        // context's current activity, so modules that ask for one receive it.
        hostActivity = Robolectric.buildActivity(MainActivity.class).get();
        context.onHostResume(hostActivity);
        // Drains the work the module constructors posted, so the first call's output holds only
        // that call's lines.
        settle();
    }

    /**
     * Linear search by getName. The first match wins, and an unknown name throws rather than
     * returning null.
     */
    public NativeModule module(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        throw new IllegalArgumentException("no module " + name);
    }

    public ViewManager viewManager(String name) {
        for (ViewManager viewManager : viewManagers) {
            if (viewManager.getName().equals(name)) {
                return viewManager;
            }
        }
        throw new IllegalArgumentException("no view manager " + name);
    }

    /**
     * Calls a @ReactMethod as JS does; a Promise or Callback parameter is supplied by the host and
     * its answer recorded. Returns the lines this call produced.
     */
    public List<String> call(String moduleName, String methodName, String jsonArgs) throws Exception {
        // Size of out before the call; the returned slice starts here.
        int from = out.size();
        NativeModule module = module(moduleName);
        Method target = null;
        // getMethods includes inherited public methods. When several @ReactMethod methods share
        // the name, the last one found is used.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                target = method;
            }
        }
        if (target == null) {
            throw new IllegalArgumentException("no method " + moduleName + "." + methodName);
        }
        // A null or empty argument string means no JSON arguments.
        JSONArray json = new JSONArray(jsonArgs == null || jsonArgs.isEmpty() ? "[]" : jsonArgs);
        Class<?>[] types = target.getParameterTypes();
        Object[] args = new Object[types.length];
        int next = 0;
        // JSON values fill, in order, only the parameters that are neither Promise nor Callback.
        // For example, (String sn, Promise p) with ["2300000001"] gets the string and a fresh
        // HostPromise. A missing value becomes null, false or 0 through fromJson.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                args[i] = new HostPromise();
            } else if (types[i] == Callback.class) {
                // Each callback invocation is recorded as one line: "callback" followed by its
                // arguments as a JSON array.
                args[i] = (Callback) values -> record("callback " + toJson(JavaOnlyArray.of(values)));
            } else {
                args[i] = fromJson(json.opt(next++), types[i]);
            }
        }
        // An exception thrown inside the module method becomes an error line with its cause, so
        // tests can assert on it. Failures in method lookup or argument conversion propagate
        // instead.
        try {
            target.invoke(module, args);
        } catch (InvocationTargetException e) {
            record("error " + e.getCause());
        }
        settle();
        // A copy, so later records do not change the returned list.
        return new ArrayList<>(out.subList(from, out.size()));
    }

    /**
     * Runs what the call left on the main looper and gives worker threads a moment, then records
     * the JS calls and launches the activities started meanwhile.
     */
    public void settle() {
        // Ten rounds of an idle and a 30 ms sleep, about 300 ms in all, let worker threads post
        // back to the main looper. The last idle runs whatever the final sleep let through.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Iterating a synchronizedList needs the list's own lock. Holding it also keeps emitters
        // on other threads from adding while the list is read and cleared.
        synchronized (ShadowReactContext.JS_CALLS) {
            for (Object[] call : ShadowReactContext.JS_CALLS) {
                // A recorded call {X, y, "a", 1} becomes the line: event X y "a" 1.
                StringBuilder line = new StringBuilder("event");
                for (int i = 0; i < call.length; i++) {
                    // JS module and method, then the arguments as JSON.
                    line.append(' ').append(i < 2 ? call[i] : toJson(call[i]));
                }
                record(line.toString());
            }
            // Cleared under the same lock, so each call is reported exactly once.
            ShadowReactContext.JS_CALLS.clear();
        }
        Intent intent;
        // Each started intent is recorded with its component class (or its action when it has no
        // component), plus any data and extras, and then launched. The loop runs until the
        // application's queue is empty.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            record("started " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction())
                    + (intent.getData() != null ? " " + intent.getData() : "")
                    + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            launch(intent);
        }
    }

    /**
     * Runs the main looper until the condition holds, giving worker threads (network, sockets) up
     * to ten seconds.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // At most 500 rounds of 20 ms, ten seconds in all, and it stops as soon as the condition
        // holds. On timeout it returns without failing, leaving the caller's assertions to report
        // the problem. The final idle always runs.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void launch(Intent intent) {
        try {
            // Intents without a component, classes that are not activities, and MainActivity
            // (which is the host itself) have already been recorded by settle but are not
            // launched.
            Class<?> clazz = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
            if (clazz == null || !Activity.class.isAssignableFrom(clazz) || clazz == MainActivity.class) {
                return;
            }
            // setup() takes the activity to resumed. The idle that follows lets its first posted
            // work put text on the screen before it is read.
            Activity activity = Robolectric.buildActivity(clazz.asSubclass(Activity.class), intent).setup().get();
            startedActivities.add(activity);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = new ArrayList<>();
            visibleTexts(activity.getWindow().getDecorView(), texts);
            record("screen " + clazz.getSimpleName() + " " + texts);
        } catch (Throwable e) {
            record("screen failed " + e);
        }
    }

    /**
     * Depth-first in child order. A view that is not visible hides its whole subtree, and empty
     * texts are skipped. Buttons count because they are TextViews.
     */
    public static void visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Synchronized because promises and callbacks may answer from worker threads while the main
     * thread is also recording.
     */
    private synchronized void record(String line) {
        out.add(line);
    }

    /**
     * A missing value or JSON null becomes false for boolean, 0 for other primitives, and null for
     * objects. Numbers are converted with Number's methods, so 3.7 passed to an int gives 3. A
     * String parameter takes any value's text, so 5406 gives "5406". A JSON value of the wrong
     * kind for a map or array parameter fails with a ClassCastException, which call does not
     * catch.
     */
    static Object fromJson(Object value, Class<?> type) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            return type.isPrimitive() ? (type == boolean.class ? (Object) false : 0) : null;
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        } else if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return value;
        } else if (type == String.class) {
            return value.toString();
        } else if (ReadableMap.class.isAssignableFrom(type)) {
            return toMap((JSONObject) value);
        } else if (ReadableArray.class.isAssignableFrom(type)) {
            return JavaOnlyArray.from(toList((JSONArray) value));
        }
        throw new IllegalArgumentException("cannot pass " + type);
    }

    private static JavaOnlyMap toMap(JSONObject object) throws Exception {
        // JavaOnlyMap.from(Map) of React Native 0.70 takes the map for a single key.
        JavaOnlyMap map = new JavaOnlyMap();
        // Every value goes through plain first, so numbers arrive as doubles and nested objects
        // and arrays as Java-only maps and arrays. The final else therefore only ever sees arrays.
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = plain(object.get(key));
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof ReadableMap) {
                map.putMap(key, (ReadableMap) value);
            } else {
                map.putArray(key, (ReadableArray) value);
            }
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws Exception {
        List<Object> list = new ArrayList<>();
        // Each element goes through plain, so nested structures and numbers get the same treatment
        // as in maps.
        for (int i = 0; i < array.length(); i++) {
            list.add(plain(array.get(i)));
        }
        return list;
    }

    /**
     * Converts one parsed JSON value to what the bridge holds. Every number becomes a double, as
     * JS has a single number type, so 1 becomes 1.0. JSON null becomes Java null, and strings and
     * booleans pass through unchanged.
     */
    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return JavaOnlyArray.from(toList((JSONArray) value));
        } else if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    /** A value as JS would see it, written as JSON. */
    public static String toJson(Object value) {
        Object plain = jsonValue(value);
        // Only a top-level string is quoted here. Nested strings are quoted by the toString of
        // JSONObject and JSONArray, and null prints as null.
        return plain instanceof String ? JSONObject.quote((String) plain) : String.valueOf(plain);
    }

    /**
     * Readable maps and arrays are first turned into plain Java collections, then rebuilt
     * recursively as JSONObject and JSONArray. If building throws, the whole value falls back to
     * its toString. A Throwable becomes its toString text and null becomes JSONObject.NULL;
     * numbers and booleans are kept as they are.
     */
    private static Object jsonValue(Object value) {
        if (value instanceof ReadableMap) {
            value = ((ReadableMap) value).toHashMap();
        } else if (value instanceof ReadableArray) {
            value = ((ReadableArray) value).toArrayList();
        }
        try {
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), jsonValue(entry.getValue()));
                }
                return object;
            } else if (value instanceof List) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value) {
                    array.put(jsonValue(item));
                }
                return array;
            }
        } catch (Exception e) {
            return String.valueOf(value);
        }
        if (value instanceof Throwable) {
            return value.toString();
        }
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * The promise JS would hold; React Native's own builds a native map on reject.
     */
    private class HostPromise implements Promise {
        @Override
        public void resolve(Object value) {
            // A resolved map is recorded as its JSON object, for example: promise resolve
            // {"sn":"1"}.
            record("promise resolve " + toJson(value));
        }

        @Override
        public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
            record("promise reject " + code + " " + message + (throwable == null ? "" : " " + throwable));
        }

        @Override
        public void reject(String code, String message) {
            reject(code, message, null, null);
        }

        @Override
        public void reject(String code, Throwable throwable) {
            // The overloads that take a Throwable use its message as the message text.
            reject(code, throwable.getMessage(), throwable, null);
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            reject(code, message, throwable, null);
        }

        @Override
        public void reject(Throwable throwable) {
            reject(null, throwable.getMessage(), throwable, null);
        }

        @Override
        public void reject(Throwable throwable, WritableMap userInfo) {
            reject(null, throwable.getMessage(), throwable, userInfo);
        }

        @Override
        public void reject(String code, WritableMap userInfo) {
            reject(code, null, null, userInfo);
        }

        @Override
        public void reject(String code, Throwable throwable, WritableMap userInfo) {
            reject(code, throwable.getMessage(), throwable, userInfo);
        }

        @Override
        public void reject(String code, String message, WritableMap userInfo) {
            reject(code, message, null, userInfo);
        }

        @Override
        public void reject(String message) {
            reject(null, message, null, null);
        }
    }
}
