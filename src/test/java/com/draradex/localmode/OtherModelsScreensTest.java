/*
 * Opens the screen of each further logger model from the intent LocalModeHelper builds. Each one
 * must show the serial and whether it was reached over Wi-Fi or Bluetooth. The last test checks
 * that an unknown model starts no screen and shows a toast instead.
 */
package com.draradex.localmode;

import static com.draradex.localmode.LocalModeTestSupport.localModeIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.deyesolar.R;
import com.calsaria.daltelix.help.LocalModeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherModelsScreensTest {

    /**
     * assertShows first checks that the intent targets this screen class, then starts the screen
     * from it and reads its serial and channel views. The class name goes into the failure
     * messages, so a failure names the model at fault.
     */
    private static void assertShows(Class<? extends Activity> screen, Intent intent, String channel) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(screen.getName(), "SN: 2712345678", ((TextView) activity.findViewById(R.id.tvSn)).getText().toString());
        assertEquals(screen.getName(), channel, ((TextView) activity.findViewById(R.id.tvChannel)).getText().toString());
    }

    @Test
    public void eachModelShowsTheLoggerItWasOpenedFor() {
        String wifi = "Connected over Wi-Fi";
        String ble = "Connected over Bluetooth";
        // The model codes map to these screen classes. The BLE flag chooses gotoLocalMode4Ble or
        // gotoLocalMode4Wifi, and that choice decides the channel text.
        assertShows(com.draradex.localmode.deye_5406_wifi.view.MainActivity.class, localModeIntent(false, "5406"), wifi);
        assertShows(com.draradex.localmode.deye_5406_ble.view.MainActivity.class, localModeIntent(true, "5406"), ble);
        assertShows(com.draradex.localmode.dy_5407_full.view.MainActivity.class, localModeIntent(true, "5407"), ble);
        assertShows(com.draradex.localmode.deye_5411_full.view.MainActivity.class, localModeIntent(false, "5411"), wifi);
        assertShows(com.draradex.localmode.deye_5417_full.view.MainActivity.class, localModeIntent(true, "5417"), ble);
    }

    @Test
    public void anUnknownModelOpensNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LocalModeHelper.gotoLocalMode4Wifi(host, "9999", LocalModeTestSupport.SN);
        // With no screen for model 9999, nothing is started and only the toast reports it.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("This logger does not support local mode.", ShadowToast.getTextOfLatestToast());
    }
}
