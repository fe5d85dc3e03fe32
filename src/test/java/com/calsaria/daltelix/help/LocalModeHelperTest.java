/*
 * Tests how a logger model is routed to its local mode screen over wifi and BLE, and how an
 * unknown model is refused. A LoggerDevice advertises over BLE, so the shared BleHelper singleton
 * has a real link to drop. tearDown releases that singleton, stops the device and clears the
 * system property, because the singleton and the property both outlive a single test.
 */
package com.calsaria.daltelix.help;

import static com.torvonix.host.ReactHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.deyesolar.R;
import com.draradex.localmodelibraryble.helper.BleHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.LoggerDevice;

@RunWith(RobolectricTestRunner.class)
public class LocalModeHelperTest {
    private final LoggerDevice logger = new LoggerDevice(2712345678L);

    @After
    public void tearDown() {
        BleHelper.getInstance().release();
        logger.stop();
        System.clearProperty(BleHelper.DEVICE_PROPERTY);
    }

    @Test
    public void eachModelOpensItsLocalModeOverWifiAndBle() {
        // Each row is model, wifi screen, BLE screen. Only 5406 has two separate screens, 5429
        // goes to the charge screen, and the rest share one full screen.
        Object[][] routes = {
                {"5406", com.draradex.localmode.deye_5406_wifi.view.MainActivity.class, com.draradex.localmode.deye_5406_ble.view.MainActivity.class},
                {"5407", com.draradex.localmode.dy_5407_full.view.MainActivity.class, com.draradex.localmode.dy_5407_full.view.MainActivity.class},
                {"5408", com.draradex.localmode.deye_5408_full.view.MainActivity.class, com.draradex.localmode.deye_5408_full.view.MainActivity.class},
                {"5411", com.draradex.localmode.deye_5411_full.view.MainActivity.class, com.draradex.localmode.deye_5411_full.view.MainActivity.class},
                {"5412", com.draradex.localmode.deye_5412_full.view.MainActivity.class, com.draradex.localmode.deye_5412_full.view.MainActivity.class},
                {"5417", com.draradex.localmode.deye_5417_full.view.MainActivity.class, com.draradex.localmode.deye_5417_full.view.MainActivity.class},
                {"5429", com.draradex.localmode.deye_charge_full.view.MainActivity.class, com.draradex.localmode.deye_charge_full.view.MainActivity.class},
        };
        // One plain activity launches every route. getNextStartedActivity takes each launch off
        // the queue, so each read pairs with the call just before it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (Object[] route : routes) {
            String model = (String) route[0];
            LocalModeHelper.gotoLocalMode4Wifi(activity, model, "2300000031");
            Intent wifi = shadowOf(activity).getNextStartedActivity();
            LocalModeHelper.gotoLocalMode4Ble(activity, model, "2300000031");
            Intent ble = shadowOf(activity).getNextStartedActivity();
            assertEquals(model, ((Class<?>) route[1]).getName(), wifi.getComponent().getClassName());
            assertEquals(model, ((Class<?>) route[2]).getName(), ble.getComponent().getClassName());
            // 5407's screen receives the serial under device; all others get it under deviceSN.
            String snKey = model.equals("5407") ? "device" : "deviceSN";
            assertEquals(model, "2300000031", wifi.getStringExtra(snKey));
            assertEquals(model, "2300000031", ble.getStringExtra(snKey));
            // 5406's screens get no communicateChannel extra; the others get wifi or ble.
            assertEquals(model, model.equals("5406") ? null : "wifi", wifi.getStringExtra("communicateChannel"));
            assertEquals(model, model.equals("5406") ? null : "ble", ble.getStringExtra("communicateChannel"));
        }
    }

    @Test
    public void anUnknownModelDropsTheBleLinkAndIsRefused() throws Exception {
        // The value startBle returns is set as the property BleHelper reads, before connect is
        // called.
        System.setProperty(BleHelper.DEVICE_PROPERTY, logger.startBle("LOGGER_2712345678"));
        BleHelper.getInstance().connect();
        // Connecting completes later, so the test polls until BleHelper reports a device.
        waitFor(() -> BleHelper.getInstance().getConnectDevice() != null);
        assertNotNull(BleHelper.getInstance().getConnectDevice());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // 5499 is in no route. Even through the wifi entry the BLE link is dropped, a
        // not-supported toast is shown and nothing starts.
        LocalModeHelper.gotoLocalMode4Wifi(activity, "5499", "2300000031");

        assertNull(BleHelper.getInstance().getConnectDevice());
        assertEquals(activity.getString(R.string.local_mode_not_support_dialog_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
