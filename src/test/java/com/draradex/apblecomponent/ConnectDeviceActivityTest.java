/*
 * Opens ConnectDeviceActivity the way a caller would and checks the result it sets for each
 * connection choice. open() launches the screen through startFrom from a plain activity, then
 * takes the intent Robolectric recorded for startActivityForResult and builds the screen from it.
 * A button click then sets the result. The Bluetooth case also runs a LoggerDevice, which is
 * reached through the BleHelper.DEVICE_PROPERTY property.
 */
package com.draradex.apblecomponent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.deyesolar.R;
import com.draradex.apblecomponent.activity.ConnectDeviceActivity;
import com.draradex.localmodelibraryble.helper.BleHelper;
import com.torvonix.host.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LoggerDevice;

@RunWith(RobolectricTestRunner.class)
public class ConnectDeviceActivityTest {

    private static ConnectDeviceActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The serial passed here is what the Wi-Fi test later expects back as collectorSn.
        ConnectDeviceActivity.startFrom(caller, "2300000002", 2, 12, true);
        // Under Robolectric, startFrom only records the started activity. The intent is therefore
        // taken from the caller's shadow and used to build the real screen.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ConnectDeviceActivity.class, started).setup().get();
    }

    @Test
    public void choosingWifiReturnsModeOneWithTheSerial() {
        ConnectDeviceActivity screen = open();

        // The Wi-Fi choice needs no device, and its result is read right after the click.
        screen.findViewById(R.id.btnWifi).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(1, result.getIntExtra("localCommMode", 0));
        assertEquals("2300000002", result.getStringExtra("collectorSn"));
    }

    @Test
    public void choosingBluetoothReadsTheModelFromTheLogger() throws Exception {
        LoggerDevice logger = new LoggerDevice(2300000002L);
        logger.setModel("5411");
        // Whatever startBle returns is put into DEVICE_PROPERTY before open() creates the screen.
        System.setProperty(BleHelper.DEVICE_PROPERTY, logger.startBle("DY_2300000002"));
        try {
            ConnectDeviceActivity screen = open();

            screen.findViewById(R.id.btnBle).performClick();
            // The Bluetooth choice does not set its result at once, so the test waits until the
            // screen is finishing before reading it.
            ReactHost.waitFor(screen::isFinishing);

            Intent result = shadowOf(screen).getResultIntent();
            assertEquals(2, result.getIntExtra("localCommMode", 0));
            assertEquals("5411", result.getStringExtra("sensor"));
        } finally {
            // Releases the shared BleHelper instance, clears the property and stops the logger, so
            // nothing carries over to the next test.
            BleHelper.getInstance().release();
            System.clearProperty(BleHelper.DEVICE_PROPERTY);
            logger.stop();
        }
    }
}
