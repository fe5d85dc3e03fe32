/*
 * Helpers for the local-mode screen tests, which talk to a device over real sockets while
 * Robolectric runs the main looper. waitUntil repeatedly runs the main looper and sleeps until a
 * condition over the views holds. findText, listRefreshable and rowValue use findAll to locate
 * views by what they show rather than by id. localModeIntent captures the intent that
 * LocalModeHelper builds, so a screen can then be started from it.
 */
package com.draradex.localmode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsaria.daltelix.help.LocalModeHelper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Waits for work that crosses real sockets and the main looper, and finds views by what they show.
 */
final class LocalModeTestSupport {

    /**
     * The same serial the screens are expected to print after "SN: ".
     */
    static final String SN = "2712345678";

    private LocalModeTestSupport() {
    }

    /**
     * @return the intent LocalModeHelper starts the model's screen with
     */
    static Intent localModeIntent(boolean ble, String sensor) {
        // A bare host activity is needed only as the context that LocalModeHelper starts the
        // screen from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (ble) {
            LocalModeHelper.gotoLocalMode4Ble(host, sensor, SN);
        } else {
            LocalModeHelper.gotoLocalMode4Wifi(host, sensor, SN);
        }
        // Robolectric records the started intent instead of launching it. The result is null when
        // the helper started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Runs the main looper (moving its clock on) until the condition holds.
     */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time because socket threads run in real time, not on the
        // looper's clock.
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            // idleFor moves the looper clock on by 100 ms and runs whatever falls due, so delays
            // posted by the screens pass without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked after each idle run, so work the looper has just finished
            // counts at once.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // A short real sleep gives the socket threads time to post their results.
            Thread.sleep(20);
        }
    }

    static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself is included, and matches are collected depth-first in child order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * @return the shown view with exactly this text, or null
     */
    static TextView findText(View root, String text) {
        for (TextView view : findAll(root, TextView.class)) {
            // Only a view that is shown with all its parents counts, so text hidden on another
            // page is not found. The first such view in depth-first order wins.
            if (text.contentEquals(view.getText()) && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /**
     * @return whether the item list showing this title takes refreshes again, as it does once a
     * round of reads is over
     */
    static boolean listRefreshable(View root, String title) {
        View view = findText(root, title);
        while (view != null && !(view instanceof SwipeRefreshLayout)) {
            // A parent that is not a View, such as the top of the hierarchy, ends the walk with
            // null.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.isEnabled();
    }

    /**
     * @return the value shown in the item row with this title, or null while there is no row
     */
    static String rowValue(View root, String title, int valueId) {
        TextView titleView = findText(root, title);
        if (titleView == null) {
            return null;
        }
        // The value view is looked up among the siblings of the title view, so a row's value view
        // must share the title's parent.
        return ((TextView) ((View) titleView.getParent()).findViewById(valueId)).getText().toString();
    }
}
