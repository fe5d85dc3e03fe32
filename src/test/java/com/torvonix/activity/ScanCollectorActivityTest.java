/*
 * Tests the scan screen by feeding decoded text straight to its ZXingView and following the
 * routing. A serial is looked up on a CloudServer, and the screen then either starts WifiActivity
 * or ConnectDeviceActivity for a result, or shows a toast and keeps scanning. Handing a result
 * back with receiveResult drives the second step, which opens a model-specific local mode screen.
 * Camera permission is granted before the screen is built, so scanning is running after setUp; one
 * test builds its own screen with the permission denied.
 */
package com.torvonix.activity;

import static com.torvonix.host.ReactHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.deyesolar.R;
import com.draradex.apblecomponent.activity.ConnectDeviceActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ScanCollectorActivityTest {
    private final CloudServer cloud = new CloudServer();
    private ScanCollectorActivity screen;
    private ZXingView scanner;

    @Before
    public void setUp() throws Exception {
        // Three devices that differ in their third value. The tests show "1" leading to
        // WifiActivity, "2" to ConnectDeviceActivity with localCommMode 2, and "-1" to a refusal
        // toast.
        cloud.putDevice("2300000001", "5406", "1", 0);
        cloud.putDevice("2300000002", "5411", "2", 0);
        cloud.putDevice("2300000003", "5412", "-1", 0);
        BaseUrlHelper.saveBaseUrlFromRN(cloud.start());
        SharedPrefUtil.putString(MainApplication.getAppContext(), SharedPreKey.TOKEN, "token-1");
        // Granted before buildActivity, so the screen from setUp starts with the camera available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(ScanCollectorActivity.class, new Intent()
                .putExtra("actionType", ScanCollectorActivity.ActionType.LOCAL_MODE)).setup().get();
        scanner = screen.findViewById(R.id.zxingview);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Delivers a code as if the camera had read it, then waits up to ten seconds for a started
     * activity or a toast. Returns the started intent, or null when only a toast appeared. The
     * started entry is taken off the queue, so each later scan sees only its own.
     */
    private Intent scan(String code) {
        scanner.onDecoded(code);
        ShadowActivity shadow = shadowOf(screen);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null || ShadowToast.getLatestToast() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /** ButterKnife's debounced clicks are enabled again by a message on the main looper. */
    private static void click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWifiLoggerIsReadThenItsModelsLocalModeOpens() {
        // The text after the comma is not part of the serial: only 2300000001 reaches the sn
        // extra.
        Intent sensorRead = scan("2300000001,pwd");
        assertEquals(WifiActivity.class.getName(), sensorRead.getComponent().getClassName());
        assertEquals("2300000001", sensorRead.getStringExtra("sn"));

        // The sensor extra of the result picks the local mode screen. Sensor 5406 opens the 5406
        // wifi MainActivity, with the same serial passed as deviceSN.
        shadowOf(screen).receiveResult(sensorRead, Activity.RESULT_OK, new Intent().putExtra("sensor", "5406"));
        Intent localMode = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.draradex.localmode.deye_5406_wifi.view.MainActivity.class.getName(), localMode.getComponent().getClassName());
        assertEquals("2300000001", localMode.getStringExtra("deviceSN"));
    }

    @Test
    public void anotherModeGoesThroughTheConnectScreenToBleLocalMode() {
        Intent connect = scan("2300000002");
        assertEquals(ConnectDeviceActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals(2, connect.getIntExtra("localCommMode", 0));

        // The result repeats the comm mode and the serial and names sensor 5411. That opens the
        // 5411 full MainActivity with "ble" as the communicateChannel.
        shadowOf(screen).receiveResult(connect, Activity.RESULT_OK, new Intent()
                .putExtra("localCommMode", 2).putExtra("collectorSn", "2300000002").putExtra("sensor", "5411"));
        Intent localMode = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.draradex.localmode.deye_5411_full.view.MainActivity.class.getName(), localMode.getComponent().getClassName());
        assertEquals("ble", localMode.getStringExtra("communicateChannel"));
    }

    @Test
    public void aLoggerWithoutLocalModeIsRefusedAndScanningGoesOn() {
        // scan returns null here because only a toast appeared and nothing was started.
        assertEquals(null, scan("2300000003"));
        assertEquals(screen.getString(R.string.local_mode_not_support_dialog_message), ShadowToast.getTextOfLatestToast());

        // Scanning restarted: the next code is taken.
        assertEquals(WifiActivity.class.getName(), scan("2300000001").getComponent().getClassName());
    }

    @Test
    public void aCodeWithoutASerialLeavesScanningOn() {
        // The code is fed directly with a single idle, not through scan, because scan waits for a
        // start or a toast. The scan that follows succeeding shows the scanner still takes codes.
        scanner.onDecoded(",pwd");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WifiActivity.class.getName(), scan("2300000001").getComponent().getClassName());
    }

    @Test
    public void theButtonsOpenManualEntryAndHelpSwitchTheTorchAndGoBack() {
        // Each button is checked by the intent it starts, by the torch state, or by the screen
        // finishing.
        click(screen, R.id.btnManual);
        assertEquals(InputCollectorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen, R.id.btnDoubt);
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(FindBarcodeActivity.class.getName(), help.getComponent().getClassName());
        // The help screen is built from the started intent so that its own back button can be
        // tapped.
        FindBarcodeActivity helpScreen = Robolectric.buildActivity(FindBarcodeActivity.class, help).setup().get();
        click(helpScreen, R.id.btnBack);
        assertTrue(helpScreen.isFinishing());

        // The torch state is read back from the ZXingView itself.
        click(screen, R.id.btnFlashlight);
        assertTrue(scanner.isFlashlightOn());

        click(screen, R.id.btnBack);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutTheCameraThePermissionPanelLeadsToTheSettings() {
        // A separate screen is built after the denial, so it starts without camera permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ScanCollectorActivity noCamera = Robolectric.buildActivity(ScanCollectorActivity.class).setup().get();
        View panel = noCamera.findViewById(R.id.ll_permission);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The first start asked for the camera, and the refusal was shown.
        assertEquals(noCamera.getString(R.string.scan_collector_permission_5), ShadowToast.getTextOfLatestToast());
        // With no camera, the torch stays off.
        assertFalse(((ZXingView) noCamera.findViewById(R.id.zxingview)).isFlashlightOn());

        click(noCamera, R.id.ll_permission);
        ShadowActivity.IntentForResult settings = shadowOf(noCamera).getNextStartedActivityForResult();
        // The panel opens the app's details settings as a result-expecting start with request code
        // 10.
        assertEquals(10, settings.requestCode);
        assertEquals("package:com.deyesolar", settings.intent.getDataString());
    }
}
