package com.draradex.apblecomponent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.deyesolar.R;
import com.draradex.apblecomponent.activity.ConnectDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectDeviceActivityTest {

    @Test
    public void choosingWifiReturnsModeOneWithTheSerial() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectDeviceActivity.startFrom(caller, "2300000002", 2, 12, true);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        ConnectDeviceActivity screen = Robolectric.buildActivity(ConnectDeviceActivity.class, started).setup().get();

        screen.findViewById(R.id.btnWifi).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(1, result.getIntExtra("localCommMode", 0));
        assertEquals("2300000002", result.getStringExtra("collectorSn"));
    }
}
