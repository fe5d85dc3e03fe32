/*
 * Checks that a click on CustomView emits one topChange event through RCTEventEmitter, addressed
 * to the view's id and carrying a fixed message.
 */
package com.torvonix.module.rnCharts;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReactApplicationContext;
import com.torvonix.host.ReactHost;
import com.torvonix.host.ShadowReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewTest {

    @Test
    public void aClickSendsTopChange() {
        CustomView view = new CustomView(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        // The id becomes the target tag, 5, in the recorded call.
        view.setId(5);

        view.performClick();

        assertEquals(1, ShadowReactContext.JS_CALLS.size());
        assertEquals("[RCTEventEmitter, receiveEvent, 5, \"topChange\", {\"message\":\"MyMessage\"}]",
                describe(ShadowReactContext.JS_CALLS.get(0)));
    }

    /**
     * Module and method are written as plain text and the remaining arguments as JSON, so the
     * event name appears quoted.
     */
    private static String describe(Object[] call) {
        StringBuilder text = new StringBuilder("[").append(call[0]).append(", ").append(call[1]);
        for (int i = 2; i < call.length; i++) {
            text.append(", ").append(ReactHost.toJson(call[i]));
        }
        return text.append("]").toString();
    }
}
