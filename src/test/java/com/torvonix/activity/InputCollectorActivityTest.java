/*
 * Drives the manual serial-entry screen under Robolectric against a CloudServer started for each
 * test. Each test types a serial, taps confirm, and checks which screen was started for a result
 * or which toast appeared. setUp registers one device, stores the server's base URL and a token,
 * and only then builds the screen in local mode. The older-Android test builds its own activity
 * instead, so it can check the torch camera.
 */
package com.torvonix.activity;

import static com.torvonix.host.ReactHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.deyesolar.R;
import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.draradex.sensor.view.WifiActivity;
import com.torvonix.MainApplication;
import com.torvonix.constant.SharedPreKey;
import com.torvonix.help.BaseUrlHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class InputCollectorActivityTest {
    private final CloudServer cloud = new CloudServer();
    private InputCollectorActivity screen;

    @Before
    public void setUp() throws Exception {
        // The one device the server knows. The typed-serial test expects this serial to route to
        // WifiActivity.
        cloud.putDevice("2300000001", "5406", "1", 0);
        BaseUrlHelper.saveBaseUrlFromRN(cloud.start());
        SharedPrefUtil.putString(MainApplication.getAppContext(), SharedPreKey.TOKEN, "token-1");
        screen = Robolectric.buildActivity(InputCollectorActivity.class, new Intent()
                .putExtra("actionType", ScanCollectorActivity.ActionType.LOCAL_MODE)).setup().get();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Sets the text field and taps confirm. It then waits, up to ten seconds through
     * ReactHost.waitFor, until either a result-expecting activity was started or any toast
     * appeared, whichever outcome the case produces.
     */
    private void confirm(String typed) {
        ((EditText) screen.findViewById(R.id.etSn)).setText(typed);
        screen.findViewById(R.id.btnConfirm).performClick();
        // The check waits for 500 ms without another tap.
        ShadowActivity shadow = shadowOf(screen);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void aTypedSerialTakesTheSameWayAsAScannedOne() {
        // The spaces around the serial are expected to be trimmed: the sn extra checked below is
        // the bare 2300000001.
        confirm(" 2300000001 ");

        Intent sensorRead = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WifiActivity.class.getName(), sensorRead.getComponent().getClassName());
        assertEquals("2300000001", sensorRead.getStringExtra("sn"));
        // Once the read starts, the title is expected to read scan_collector_activity_text10.
        assertEquals(screen.getString(R.string.scan_collector_activity_text10),
                ((android.widget.TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void onOldAndroidTheTorchCameraIsReleasedWhenTheScreenStops() {
        // Forcing SDK_INT to N puts the activity on its older-Android torch path, which keeps an
        // android.hardware.Camera in mCamera. That field is read by reflection after the tap.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<InputCollectorActivity> controller = Robolectric.buildActivity(InputCollectorActivity.class).setup();
        // The idle before the tap runs the activity's pending setup work. The idle after it lets
        // the torch tap finish before mCamera is read.
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.btnFlashlight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = ReflectionHelpers.getField(controller.get(), "mCamera");
        // Pause and then stop, in lifecycle order. After that the shadow camera must report that
        // it was released.
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aBlankSerialIsRefusedByTheValidation() {
        confirm("   ");

        assertEquals(screen.getString(R.string.input_collector_activity_text5), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivityForResult returns null when nothing was started, so the validation
        // stopped before any lookup.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }
}
