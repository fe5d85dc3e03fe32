/*
 * Robolectric tests of the camera screen that reads a collector's code and checks the serial with
 * a local CloudServer. Depending on the answer, the screen opens the sensor reader or the connect
 * screen, then local mode once that screen returns. setUp grants the camera before building the
 * screen, so scanning is live from the start. scan feeds a code to the decoder view and waits for
 * either a launch or a new toast. It returns the launched intent or null, so one helper asserts
 * both acceptance and refusal.
 */
package com.calsaria.daltelix.activity;

import static com.torvonix.host.ReactHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.calsaria.daltelix.util.TagUtils;
import com.deyesolar.R;
import com.draradex.apblecomponent.activity.ConnectDeviceActivity;
import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.draradex.sensor.view.WifiActivity;
import com.torvonix.MainApplication;
import com.torvonix.activity.FindBarcodeActivity;
import com.torvonix.constant.SharedPreKey;
import com.torvonix.host.ReactHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ScanCollectorActivityTest {
    private final CloudServer cloud = new CloudServer();
    private ScanCollectorActivity screen;

    @Before
    public void setUp() throws Exception {
        // The four serials cover each outcome. 11 is mode 1 and listed for deye, the system the
        // screen opens for. 12 is mode 2 with no channel list and is still accepted. 13 is listed
        // only for another system. 14 is mode -1.
        cloud.putDevice("2300000011", "5417", "1", 0).channels.add("deye");
        cloud.putDevice("2300000012", "5408", "2", 0);
        cloud.putDevice("2300000013", "5408", "2", 0).channels.add("other");
        cloud.putDevice("2300000014", "5408", "-1", 0);
        cloud.start();
        SharedPrefUtil.putString(MainApplication.getAppContext(), SharedPreKey.TOKEN, "token-1");
        // Granted before the screen is built, so these tests need no permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(ScanCollectorActivity.class, new Intent()
                .putExtra("actionType", ScanCollectorActivity.ActionType.LOCAL_MODE)
                .putExtra("systemName", "deye").putExtra("baseUrl", cloud.baseUrl())).setup().get();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private Intent scan(String code) {
        // The count is taken before decoding, so only a toast caused by this code ends the wait.
        int toasts = ShadowToast.shownToastCount();
        ((ZXingView) screen.findViewById(R.id.zxingview)).onDecoded(code);
        ShadowActivity shadow = shadowOf(screen);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null || ShadowToast.shownToastCount() > toasts);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // Null means a toast ended the wait and nothing was launched.
        return started == null ? null : started.intent;
    }

    @Test
    public void openedFromJSAScanOnlyVibrates() throws Exception {
        ReactHost host = new ReactHost();
        host.call("NativeNavigateMoudle", "startActivityFromJS",
                "[\"com.calsaria.daltelix.activity.ScanCollectorActivity\", \"{}\"]");
        screen = (ScanCollectorActivity) host.startedActivities.get(0);

        ((ZXingView) screen.findViewById(R.id.zxingview)).onDecoded("2300000011");
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
        // Polled because the vibration is not recorded at once after onDecoded.
        waitFor(() -> shadowOf(vibrator).getMilliseconds() == 200L);
        assertEquals(200L, shadowOf(vibrator).getMilliseconds());
        // Settling the host first lets queued work run before checking that the server saw no
        // request.
        host.settle();
        assertTrue(cloud.requests.isEmpty());
    }

    @Test
    public void aSupportedWifiLoggerIsRememberedAndItsSensorsLocalModeOpens() {
        // The serial is the text before the comma, and mode 1 leads to WifiActivity, which reads
        // the sensor.
        Intent sensorRead = scan("2300000011,pwd");
        assertEquals(WifiActivity.class.getName(), sensorRead.getComponent().getClassName());
        assertEquals(Arrays.asList("2300000011"), TagUtils.getTagList(screen));

        // Returning sensor 5417 from that screen opens the 5417 local mode over wifi with the
        // scanned serial.
        shadowOf(screen).receiveResult(sensorRead, Activity.RESULT_OK, new Intent().putExtra("sensor", "5417"));
        Intent localMode = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.draradex.localmode.deye_5417_full.view.MainActivity.class.getName(), localMode.getComponent().getClassName());
        assertEquals("2300000011", localMode.getStringExtra("deviceSN"));
        assertEquals("wifi", localMode.getStringExtra("communicateChannel"));
    }

    @Test
    @Config(qualifiers = "night")
    public void anotherModeConnectsInTheDarkStyleThenOpensBleLocalMode() {
        Intent connect = scan("2300000012");
        assertEquals(ConnectDeviceActivity.class.getName(), connect.getComponent().getClassName());
        // Mode 2 is handed to the connect screen, and the night qualifier sets the dark flag.
        assertEquals(2, connect.getIntExtra("localCommMode", 0));
        assertTrue(connect.getBooleanExtra("isDark", false));

        // The connect screen's result supplies mode, serial and sensor. Mode 2 with sensor 5408
        // opens the 5408 local mode over BLE.
        shadowOf(screen).receiveResult(connect, Activity.RESULT_OK, new Intent()
                .putExtra("localCommMode", 2).putExtra("collectorSn", "2300000012").putExtra("sensor", "5408"));
        Intent localMode = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.draradex.localmode.deye_5408_full.view.MainActivity.class.getName(), localMode.getComponent().getClassName());
        assertEquals("ble", localMode.getStringExtra("communicateChannel"));
    }

    @Test
    public void anUnsupportedLoggerIsRefused() {
        // Mode -1: refused, but remembered, and scanning goes on.
        assertNull(scan("2300000014"));
        assertEquals(screen.getString(R.string.local_mode_not_support_dialog_message), ShadowToast.getTextOfLatestToast());
        // Served to other systems only: refused, not remembered.
        assertNull(scan("2300000013"));
        // Two toasts in all, one per refusal, and only 14 went into the history.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("2300000014"), TagUtils.getTagList(screen));
        // Scanning goes on after that refusal too.
        assertNotNull(scan("2300000011"));
    }

    @Test
    public void aCodeWithoutASerialOrAFailedCheckLeavesScanningOn() {
        ((ZXingView) screen.findViewById(R.id.zxingview)).onDecoded(",pwd");
        shadowOf(Looper.getMainLooper()).idle();
        // 2399999999 is unknown to the server, so the check fails with the shared HTTP error text.
        assertNull(scan("2399999999"));
        assertEquals(screen.getString(R.string.abshttpresponselistener_1), ShadowToast.getTextOfLatestToast());
        assertNotNull(scan("2300000011"));
    }

    @Test
    public void theFirstLaunchAsksForTheCameraAndScansOnceItIsGranted() {
        // With the camera denied and a rationale due, the screen shows its own dialog. Granting
        // the camera and then pressing the dialog's positive button lets scanning start.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        screen = Robolectric.buildActivity(ScanCollectorActivity.class, new Intent()
                .putExtra("actionType", ScanCollectorActivity.ActionType.LOCAL_MODE)
                .putExtra("systemName", "deye").putExtra("baseUrl", cloud.baseUrl())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertNotNull(scan("2300000011"));
    }

    @Test
    public void manualEntryAndHelpGetTheScreensExtras() {
        // The manual button forwards the screen's own three extras to InputCollectorActivity.
        screen.findViewById(R.id.btnManual).performClick();
        Intent manual = shadowOf(screen).getNextStartedActivity();
        assertEquals(InputCollectorActivity.class.getName(), manual.getComponent().getClassName());
        assertEquals(ScanCollectorActivity.ActionType.LOCAL_MODE, manual.getSerializableExtra("actionType"));
        assertEquals("deye", manual.getStringExtra("systemName"));
        assertEquals(cloud.baseUrl(), manual.getStringExtra("baseUrl"));

        screen.findViewById(R.id.btnDoubt).performClick();
        assertEquals(FindBarcodeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
