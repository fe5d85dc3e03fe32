package com.draradex.localmode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.deyesolar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherModelsScreensTest {

    private static void assertShows(Class<? extends Activity> screen, Intent extras, String channel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(screen.getName(), "SN: 2712345678", ((TextView) activity.findViewById(R.id.tvSn)).getText().toString());
        assertEquals(screen.getName(), channel, ((TextView) activity.findViewById(R.id.tvChannel)).getText().toString());
    }

    /**
     * Each with the extras LocalModeHelper sends it.
     */
    @Test
    public void eachModelShowsTheLoggerItWasOpenedFor() {
        String wifi = "Connected over Wi-Fi";
        String ble = "Connected over Bluetooth";
        Intent sn = new Intent().putExtra("deviceSN", "2712345678");
        assertShows(com.draradex.localmode.deye_5406_wifi.view.MainActivity.class, sn, wifi);
        assertShows(com.draradex.localmode.deye_5406_ble.view.MainActivity.class, sn, ble);
        assertShows(com.draradex.localmode.dy_5407_full.view.MainActivity.class,
                new Intent().putExtra("device", "2712345678").putExtra("communicateChannel", "ble"), ble);
        assertShows(com.draradex.localmode.deye_5411_full.view.MainActivity.class,
                new Intent(sn).putExtra("communicateChannel", "wifi"), wifi);
        assertShows(com.draradex.localmode.deye_5417_full.view.MainActivity.class,
                new Intent(sn).putExtra("communicateChannel", "ble"), ble);
    }
}
