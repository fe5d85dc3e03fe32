/*
 * Checks the 5412 local-mode main screen. It covers decoded values over Wi-Fi, a manual refresh,
 * the back-key confirmation, an FW setting written over BLE with its other bits kept, the timed
 * refresh limited to the overview, and closing when the BLE link drops. Each test sets its
 * transport property and registers before open builds the activity. tearDown releases BleHelper
 * and clears both properties.
 */
package com.draradex.localmode;

import static com.draradex.localmode.LocalModeTestSupport.findText;
import static com.draradex.localmode.LocalModeTestSupport.localModeIntent;
import static com.draradex.localmode.LocalModeTestSupport.rowValue;
import static com.draradex.localmode.LocalModeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draradex.localmode.deye_5408_full.task.SocketTask;
import com.draradex.localmode.deye_5412_full.R;
import com.draradex.localmode.deye_5412_full.view.MainActivity;
import com.draradex.localmodelibraryble.helper.BleHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.LoggerDevice;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class Deye5412MainActivityTest {

    private final LoggerDevice logger = new LoggerDevice(2712345678L);

    @After
    public void tearDown() {
        BleHelper.getInstance().release();
        logger.stop();
        System.clearProperty(BleHelper.DEVICE_PROPERTY);
        System.clearProperty(SocketTask.LOGGER_PROPERTY);
    }

    /**
     * LocalModeHelper's intent, with a shorter refresh time than the default 15 s.
     */
    private static ActivityController<MainActivity> open(boolean ble, long autoRefreshTime) {
        // The tests pass 0 or 200 as autoRefreshTime; with 200 the overview is read again within
        // the test's waits.
        Intent intent = localModeIntent(ble, "5412").putExtra("autoRefreshTime", autoRefreshTime);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idling runs the main-looper work posted during setup before the test reads any view.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Returns the text of the value view in the row with the given title.
     */
    private static String value(MainActivity activity, String title) {
        return rowValue(activity.getWindow().getDecorView(), title, R.id.tvValue);
    }

    private static void selectTab(MainActivity activity, String title) {
        ((View) findText(activity.getWindow().getDecorView(), title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheDecodedValuesOverWifiReadsAgainOnRefreshAndAsksBeforeLeaving() throws Exception {
        System.setProperty(SocketTask.LOGGER_PROPERTY, logger.startWifi());
        // With 0x0001 high at 0x56 and 0x86A0 low at 0x57 the value is 0x000186A0 = 100000, shown
        // as Output power.
        logger.setRegister(0x56, 0x0001);
        logger.setRegister(0x57, 0x86A0);
        // Warning bits 0 and 2 of the first register, bit 15 of the second.
        logger.setRegister(0x65, 0x0005);
        // Bit n of the k-th warning register, counting from 0, is code 16k + n + 1. For example,
        // bit 15 of the second register is 16 + 15 + 1 = W32.
        logger.setRegister(0x66, 0x8000);
        // 2301 is shown as 230.1 for PV1 voltage.
        logger.setRegister(0x6D, 2301);
        MainActivity activity = open(false, 0).get();
        assertEquals("SN: 2712345678", ((TextView) activity.findViewById(R.id.tvSn)).getText().toString());

        waitUntil("overview", () -> "W01, W03, W32".equals(value(activity, "Warning codes")));
        assertEquals("100000", value(activity, "Output power"));
        selectTab(activity, "Realtime");
        // A refresh is taken once the round has read the last item, the warning codes.
        waitUntil("realtime", () -> "230.1".equals(value(activity, "PV1 voltage")) && "W01, W03, W32".equals(value(activity, "Warning codes")));

        logger.setRegister(0x6D, 2299);
        // Moving the second register's bit from 15 to 14 turns W32 into W31, and 2299 shows as
        // 229.9.
        logger.setRegister(0x66, 0x4000);
        activity.findViewById(R.id.ivRefresh).performClick();
        waitUntil("new value", () -> "229.9".equals(value(activity, "PV1 voltage")) && "W01, W03, W31".equals(value(activity, "Warning codes")));
        // With the device silent, a refresh clears PV1 voltage to --.
        logger.setSilent(true);
        activity.findViewById(R.id.ivRefresh).performClick();
        waitUntil("no value", () -> "--".equals(value(activity, "PV1 voltage")));

        // Back does not finish at once. It opens a dialog, and only that dialog's positive button
        // finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void writesTheChosenFwSettingOverBleKeepingTheOtherBits() throws Exception {
        System.setProperty(BleHelper.DEVICE_PROPERTY, logger.startBle("LOGGER_2712345678"));
        // 0x0104 is shown as None. Choosing item 2 (FW2) gives 0x0106, so only bit 0x0002 changes
        // and 0x0100 and 0x0004 are kept.
        logger.setRegister(0x90, 0x0104);
        logger.setRegister(0x31, 1);
        MainActivity activity = open(true, 0).get();
        selectTab(activity, "Params");
        // The write's read-back is taken once the round has read the last item.
        waitUntil("params", () -> "None".equals(value(activity, "FW setting")) && "On".equals(value(activity, "Remote on/off")));

        ((View) findText(activity.getWindow().getDecorView(), "FW setting").getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        waitUntil("written", () -> "FW2".equals(value(activity, "FW setting")));
        assertEquals(0x0106, logger.getRegister(0x90));
    }

    @Test
    public void refreshesTheOverviewByItselfAndNoOtherTab() throws Exception {
        System.setProperty(SocketTask.LOGGER_PROPERTY, logger.startWifi());
        // 123 is shown as 12.3 for Energy today; 124 later shows as 12.4 through the 200 ms timer
        // alone.
        logger.setRegister(0x3C, 123);
        ActivityController<MainActivity> controller = open(false, 200);
        MainActivity activity = controller.get();
        waitUntil("first read", () -> "12.3".equals(value(activity, "Energy today")));
        logger.setRegister(0x3C, 124);
        waitUntil("timer refresh", () -> "12.4".equals(value(activity, "Energy today")));

        selectTab(activity, "Realtime");
        waitUntil("realtime", () -> "12.4".equals(value(activity, "Energy today")));
        logger.setRegister(0x3C, 125);
        // After the switch to Realtime, the device already holds 125. The loop idles the main
        // looper for 800 ms, four refresh periods, and the value must stay 12.4: neither the timer
        // nor the pause and resume reads it again on this tab.
        controller.pause().resume();
        long end = System.currentTimeMillis() + 800;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("12.4", value(activity, "Energy today"));
    }

    @Test
    public void closesWhenTheBleConnectionIsLost() throws Exception {
        System.setProperty(BleHelper.DEVICE_PROPERTY, logger.startBle("LOGGER_2712345678"));
        MainActivity activity = open(true, 0).get();
        // The link must be up before it is dropped; once it is lost, the activity must finish by
        // itself.
        waitUntil("connection", () -> BleHelper.getInstance().getConnectDevice() != null);
        logger.dropBle();
        waitUntil("finish", activity::isFinishing);
    }
}
