/*
 * Robolectric tests of the screen where a collector serial is typed by hand, run against a local
 * CloudServer that knows two serials. open builds the screen in LOCAL_MODE aimed at the server's
 * base URL. confirm types a serial, presses confirm and, through started, takes the next launched
 * activity, so it is used only where a launch is expected. The tests follow the typed-serial
 * history, a failed check, the dark layout and a launch from JS.
 */
package com.calsaria.daltelix.activity;

import static com.torvonix.host.ReactHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calsaria.daltelix.util.TagUtils;
import com.deyesolar.R;
import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.torvonix.MainApplication;
import com.torvonix.constant.SharedPreKey;
import com.torvonix.host.ReactHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class InputCollectorActivityTest {
    private final CloudServer cloud = new CloudServer();

    @Before
    public void setUp() throws Exception {
        // Only these two serials are known to the server, so a serial such as 2399999999 fails its
        // check.
        cloud.putDevice("2300000021", "5408", "2", 0);
        cloud.putDevice("2300000022", "5408", "2", 0);
        cloud.start();
        // The token is stored before any screen is built.
        SharedPrefUtil.putString(MainApplication.getAppContext(), SharedPreKey.TOKEN, "token-1");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * setup() takes the screen through create, start and resume.
     */
    private ActivityController<InputCollectorActivity> open() {
        return Robolectric.buildActivity(InputCollectorActivity.class, new Intent()
                .putExtra("actionType", ScanCollectorActivity.ActionType.LOCAL_MODE)
                .putExtra("systemName", "deye").putExtra("baseUrl", cloud.baseUrl())).setup();
    }

    /** Runs until the screen opens the connect screen; returns its intent. */
    private static Intent started(InputCollectorActivity screen) {
        ShadowActivity shadow = shadowOf(screen);
        // peek leaves the launch queued while polling. get then removes it, so the next call waits
        // for a newer launch.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult().intent;
    }

    private static Intent confirm(InputCollectorActivity screen, String typed) {
        ((EditText) screen.findViewById(R.id.etSn)).setText(typed);
        screen.findViewById(R.id.btnConfirm).performClick();
        return started(screen);
    }

    @Test
    public void typedSerialsFormTheHistoryWhoseTagsResubmitAndClear() {
        ActivityController<InputCollectorActivity> controller = open();
        InputCollectorActivity screen = controller.get();
        assertEquals(View.GONE, screen.findViewById(R.id.fra_history).getVisibility());
        confirm(screen, "2300000021");
        confirm(screen, "2300000022");
        // Typed serials are kept newest first with no duplicates. Typing 21 gives [21], 22 gives
        // [22, 21], and 21 again moves it back to the front, giving [21, 22].
        assertEquals("2300000021", confirm(screen, "2300000021").getStringExtra("collectorSn"));
        assertEquals(Arrays.asList("2300000021", "2300000022"), TagUtils.getTagList(screen));

        // After a pause and resume the stored list appears in the history panel, so 22 is the
        // second tag.
        controller.pause().resume();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fra_history).getVisibility());
        ViewGroup tags = screen.findViewById(R.id.tag_layout);
        assertEquals("2300000022", ((TextView) tags.getChildAt(1)).getText().toString());
        tags.getChildAt(1).performClick();
        assertEquals("2300000022", started(screen).getStringExtra("collectorSn"));
        // Resubmitting from a tag also moves that serial to the front.
        assertEquals(Arrays.asList("2300000022", "2300000021"), TagUtils.getTagList(screen));

        // Clearing empties the tag views, the panel and the stored list together.
        screen.findViewById(R.id.ll_clear).performClick();
        assertEquals(0, tags.getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.fra_history).getVisibility());
        assertTrue(TagUtils.getTagList(screen).isEmpty());
    }

    @Test
    public void aFailedCheckIsShown() {
        InputCollectorActivity screen = open().get();
        ((EditText) screen.findViewById(R.id.etSn)).setText("2399999999");
        screen.findViewById(R.id.btnConfirm).performClick();
        // The check does not answer at once, so the test polls for the toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.abshttpresponselistener_1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "night")
    public void inDarkModeTheDarkLayoutIsShownAndHandedOn() {
        InputCollectorActivity screen = open().get();
        // The night qualifier selects a layout without iv_1, and the dark flag is passed on to the
        // launched screen.
        assertNull(screen.findViewById(R.id.iv_1));
        assertTrue(confirm(screen, "2300000021").getBooleanExtra("isDark", false));
    }

    @Test
    public void openedFromJSConfirmStopsAfterTheParsing() throws Exception {
        ReactHost host = new ReactHost();
        // The arguments are a JSON array: the activity's class name, then an empty JSON object
        // string.
        host.call("NativeNavigateMoudle", "startActivityFromJS",
                "[\"com.calsaria.daltelix.activity.InputCollectorActivity\", \"{}\"]");
        InputCollectorActivity screen = (InputCollectorActivity) host.startedActivities.get(0);
        assertEquals("", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());

        ((EditText) screen.findViewById(R.id.etSn)).setText("2300000021");
        screen.findViewById(R.id.btnConfirm).performClick();
        // Lets 1.5 seconds of wall time pass, so a request, if one were sent, would have reached
        // the server.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(cloud.requests.isEmpty());
    }
}
