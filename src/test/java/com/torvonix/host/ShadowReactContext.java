/*
 * Replaces getJSModule with a dynamic proxy that appends each method call to JS_CALLS. Code that
 * emits events or view events can then run in the JVM, and ReactHost.settle later turns the
 * recorded calls into lines.
 */
package com.torvonix.host;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The host's part: the JS side. Every call the native code makes on a JavaScript module (an
 * emitted event, a view event) is recorded here instead of crossing the bridge.
 */
@Implements(ReactContext.class)
public class ShadowReactContext {
    /** Each call as {module, method, args...}. */
    public static final List<Object[]> JS_CALLS = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // A new proxy is made on every getJSModule call, and every one of its methods returns
        // null. A call without arguments records only the interface's simple name and the method
        // name.
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(jsInterface.getSimpleName());
                    call.add(method.getName());
                    if (args != null) {
                        call.addAll(Arrays.asList(args));
                    }
                    JS_CALLS.add(call.toArray());
                    return null;
                }));
    }

    /**
     * Reporting an active instance lets code that checks before emitting go on to emit.
     */
    @Implementation
    protected boolean hasActiveCatalystInstance() {
        return true;
    }

    @Implementation
    protected boolean hasActiveReactInstance() {
        return true;
    }

    /**
     * Robolectric runs this resetter between tests, so calls recorded in one test never reach the
     * next.
     */
    @Resetter
    public static void reset() {
        JS_CALLS.clear();
    }
}
