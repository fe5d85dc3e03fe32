package com.draradex.localmode;

import static com.draradex.localmode.LocalModeTestSupport.findText;
import static com.draradex.localmode.LocalModeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draradex.localmode.deye_5412_full.R;
import com.draradex.localmode.deye_5412_full.view.MainActivity;
import com.draradex.localmodelibraryble.helper.BleHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.LoggerDevice;

@RunWith(RobolectricTestRunner.class)
public class Deye5412MainActivityTest {

    private final LoggerDevice logger = new LoggerDevice(2712345678L);

    @After
    public void tearDown() {
        BleHelper.getInstance().release();
        logger.stop();
        System.clearProperty(BleHelper.DEVICE_PROPERTY);
    }

    private static ActivityController<MainActivity> open(String channel, long autoRefreshTime) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("deviceSN", "2712345678").putExtra("communicateChannel", channel)
                .putExtra("autoRefreshTime", autoRefreshTime);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String pageText(MainActivity activity) {
        for (TextView view : LocalModeTestSupport.findAll(activity.findViewById(R.id.lyContent), TextView.class)) {
            if (view.isShown()) {
                return view.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void showsTheSnAndTabsRefreshesOnRequestAndAsksBeforeLeaving() {
        MainActivity activity = open("wifi", 0).get();
        View root = activity.getWindow().getDecorView();
        assertEquals("SN: 2712345678", ((TextView) activity.findViewById(R.id.tvSn)).getText().toString());
        assertNotNull(findText(root, "Overview"));
        assertNotNull(findText(root, "Params"));

        ((View) findText(root, "Realtime")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", pageText(activity));
        activity.findViewById(R.id.ivRefresh).performClick();
        assertTrue(pageText(activity), pageText(activity).startsWith("Last refresh: "));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshesTheOverviewByItselfAndNoOtherTab() throws Exception {
        ActivityController<MainActivity> controller = open("wifi", 200);
        MainActivity activity = controller.get();
        waitUntil("first refresh", () -> pageText(activity).startsWith("Last refresh: "));

        ((View) findText(activity.getWindow().getDecorView(), "Realtime")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        long end = System.currentTimeMillis() + 800;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("", pageText(activity));
    }

    @Test
    public void closesWhenTheBleConnectionIsLost() throws Exception {
        System.setProperty(BleHelper.DEVICE_PROPERTY, logger.startBle("LOGGER_2712345678"));
        MainActivity activity = open("ble", 0).get();
        waitUntil("connection", () -> BleHelper.getInstance().getConnectDevice() != null);
        logger.dropBle();
        waitUntil("finish", activity::isFinishing);
    }
}
