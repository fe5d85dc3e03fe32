/*
 * Runs the AP-mode screens end to end under Robolectric: the Wi-Fi form, ConfigActivity, and the
 * failed and success screens, against an ApLogger and a CloudServer started in setUp. The phone
 * starts on the hotspot SSID, the logger comes from APConfigurationManagerTest's helpers, and the
 * server address reaches the code through the apconfig.server property. Robolectric does not
 * launch started screens here. Each test therefore reads the started intent with awaitStarted or
 * getNextStartedActivityForResult and builds the next activity from it by hand. Setting
 * APConfigManager's auth flag lets a run past the key check; tearDown resets that flag along with
 * the manager, the logger and the server.
 */
package com.draradex.configlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draradex.apconfig.APConfigManager;
import com.draradex.apconfig.APConfigurationManager;
import com.draradex.apconfig.APConfigurationManagerTest;
import com.draradex.configlib.activity.ApModeFailedActivity;
import com.draradex.configlib.activity.ApModeSuccessActivity;
import com.draradex.configlib.activity.ApModeWiFiFormDataActivity;
import com.draradex.configlib.activity.SmartLinkFirstActivity;
import com.torvonix.dialog.CustomAlertDialog;
import com.draradex.configlib.help.RouterHelper;
import com.torvonix.MainActivity;
import com.torvonix.loggerconfig.ConfigActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiManager;

import standin.ApLogger;
import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ApModeFlowTest {
    /**
     * Same serial as APConfigurationManagerTest, whose joinWifi and startLogger helpers this class
     * reuses.
     */
    static final String SN = APConfigurationManagerTest.SN;

    private Application app;
    private ApLogger logger;
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the flows do not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
        // Starts the phone on "AP_" plus the serial; the hotspot tests rejoin the router before
        // their run.
        APConfigurationManagerTest.joinWifi(app, "AP_" + SN);
        logger = APConfigurationManagerTest.startLogger(true, true);
        cloud = new CloudServer();
        // start returns the server's base address, which the code reads from the apconfig.server
        // property.
        System.setProperty("apconfig.server", cloud.start());
    }

    @After
    public void tearDown() {
        APConfigurationManager.INSTANCE.exitAPConfigurationManager();
        // The auth flag lives in a singleton, so a test that set it would otherwise let the next
        // test's run past the key check.
        APConfigManager.getInstance().setAuthDone(false);
        logger.stop();
        cloud.stop();
        System.clearProperty("apconfig.server");
    }

    /** Idles the main looper until an activity of the class was started, at most 20 s. */
    static Intent awaitStarted(Class<?> activity) throws InterruptedException {
        // 1000 rounds of 20 ms bound the wait at about 20 s; idling in each round lets posted
        // startActivity calls run.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Drains every started intent and skips other screens, so an earlier unrelated start
            // cannot hide the wanted one; skipped intents are gone for later calls.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        // Fails the test with the name of the screen that never started.
        throw new AssertionError("not started: " + activity.getName());
    }

    @Test
    public void formRunsTheConfigurationWhichRetriesFromTheFailedScreen() throws Exception {
        Intent formIntent = new Intent(app, ApModeWiFiFormDataActivity.class).putExtra("loggerSn", SN)
                .putExtra("configType", "ap").putExtra("configMode", 2).putExtra("loggerFrequencyBrand", "2.4GHz");
        Activity form = Robolectric.buildActivity(ApModeWiFiFormDataActivity.class, formIntent).setup().get();
        ((EditText) form.findViewById(R.id.etSSID)).setText("HomeNet");
        ((EditText) form.findViewById(R.id.etPwd)).setText("secret");
        // The click starts the configuring screen; its intent is taken from the application's
        // started list.
        form.findViewById(R.id.btnNext).performClick();
        Intent configIntent = awaitStarted(ConfigActivity.class);

        // The key check is refused, so the run fails.
        Activity configing = Robolectric.buildActivity(ConfigActivity.class, configIntent).setup().get();
        // The failed screen is started for a result from ConfigActivity, so it is read from that
        // activity's shadow rather than from the application's.
        ShadowActivity.IntentForResult failed = null;
        for (int i = 0; i < 1000 && failed == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            failed = shadowOf(configing).getNextStartedActivityForResult();
            Thread.sleep(20);
        }
        assertNotNull(failed);
        assertEquals(ApModeFailedActivity.class.getName(), failed.intent.getComponent().getClassName());
        // The result comes back under this request code when receiveResult is called later.
        assertEquals(999, failed.requestCode);
        // The configuring screen stays open while the failed screen shows, so it can receive the
        // retry result.
        assertFalse(configing.isFinishing());
        // The server saw the check request, but the logger got no command, because the run stopped
        // at the refused check.
        assertTrue(cloud.requests.contains("POST /deviceConfig-s/sdk/check"));
        assertTrue(logger.received.isEmpty());

        // Behind the check, retry on the failed screen runs it again, to the end.
        APConfigManager.getInstance().setAuthDone(true);
        // Built from the intent the failed start carried.
        Activity failedScreen = Robolectric.buildActivity(ApModeFailedActivity.class, failed.intent).setup().get();
        failedScreen.findViewById(R.id.btnReturn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(failedScreen).getResultCode());
        // Feeds the failed screen's RESULT_OK back to ConfigActivity, which then runs the
        // configuration again.
        shadowOf(configing).receiveResult(failed.intent, shadowOf(failedScreen).getResultCode(), null);
        awaitStarted(ApModeSuccessActivity.class);

        // The logger holds what the form sent; with a password typed, the security is
        // "WPA2PSK,AES".
        assertEquals("HomeNet", logger.ssid);
        assertEquals("secret", logger.key);
        assertEquals("WPA2PSK,AES", logger.security);
        // ConfigActivity finishes once the success screen has started.
        assertTrue(configing.isFinishing());
        // The tvP3 step label ends in the title color after the run completes.
        assertEquals(ContextCompat.getColor(app, R.color.configlib_text_title_color),
                ((TextView) configing.findViewById(R.id.tvP3)).getCurrentTextColor());
    }

    /** As from Android 10: an app cannot move the phone to another network. */
    @Implements(WifiManager.class)
    public static class ShadowWifiManagerStaying extends ShadowWifiManager {
        /**
         * reconnect returning false makes the automatic join fail, which is what brings up the
         * hotspot tip.
         */
        @Implementation
        @Override
        protected boolean reconnect() {
            return false;
        }
    }

    /** The run from the form while the phone stays on the router: the configuring screen, once the hotspot tip shows. */
    private Activity configingOffTheHotspot() throws Exception {
        // The phone is on the router, and the system does not move it to the logger's hotspot.
        APConfigurationManagerTest.joinWifi(app, "HomeNet");
        // The form gets only the serial and an SSID, with no password; the settings test later
        // sees this as "OPEN,NONE".
        Activity form = Robolectric.buildActivity(ApModeWiFiFormDataActivity.class,
                new Intent(app, ApModeWiFiFormDataActivity.class).putExtra("loggerSn", SN)).setup().get();
        ((EditText) form.findViewById(R.id.etSSID)).setText("HomeNet");
        form.findViewById(R.id.btnNext).performClick();
        Activity configing = Robolectric.buildActivity(ConfigActivity.class, awaitStarted(ConfigActivity.class)).setup().get();

        Dialog tip = null;
        // Loops until the latest dialog is a showing CustomAlertDialog, and returns anyway after
        // 1000 rounds; the caller's next click then acts on whatever dialog is latest.
        for (int i = 0; i < 1000 && !(tip instanceof CustomAlertDialog && tip.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            tip = ShadowDialog.getLatestDialog();
            Thread.sleep(20);
        }
        return configing;
    }

    @Test
    @Config(shadows = ShadowWifiManagerStaying.class)
    public void decliningTheHotspotEndsOnTheFailedScreen() throws Exception {
        Activity configing = configingOffTheHotspot();
        // The negative button on the tip declines joining the hotspot.
        ShadowDialog.getLatestDialog().findViewById(com.deyesolar.R.id.btnNegative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The failed screen is started for a result from the configuring screen.
        ShadowActivity.IntentForResult failed = shadowOf(configing).getNextStartedActivityForResult();
        assertEquals(ApModeFailedActivity.class.getName(), failed.intent.getComponent().getClassName());
    }

    @Test
    @Config(shadows = ShadowWifiManagerStaying.class)
    public void joinsTheHotspotThroughTheSettingsWhenTheAutomaticJoinFails() throws Exception {
        Activity configing = configingOffTheHotspot();
        // Set before the click, so the resumed run passes the key check.
        APConfigManager.getInstance().setAuthDone(true);
        ShadowDialog.getLatestDialog().findViewById(com.deyesolar.R.id.btnPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system Wi-Fi settings for a result.
        ShadowActivity.IntentForResult settings = shadowOf(configing).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());

        // Back from the settings on the hotspot; the user reads the tip on staying connected.
        APConfigurationManagerTest.joinWifi(app, "AP_" + SN);
        // The code gets RESULT_CANCELED, as on Back, while the phone now reports the hotspot SSID
        // joined just above.
        shadowOf(configing).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A second tip follows, and its positive button lets the run continue.
        ShadowDialog.getLatestDialog().findViewById(com.deyesolar.R.id.btnPositive).performClick();

        awaitStarted(ApModeSuccessActivity.class);
        assertEquals("HomeNet", logger.ssid);
        // A router with no password is sent as open.
        assertEquals("OPEN,NONE", logger.security);
    }

    @Test
    public void successScreenWarnsOnTheHotspotThenGoesToTheAppRoute() throws Exception {
        // Registers the route the success screen leaves to; the test then waits for MainActivity.
        RouterHelper.getInstance().setRouterPathAndGroup("/com/draradex/rrgf/activity/MainActivity", "main");
        Activity form = Robolectric.buildActivity(ApModeWiFiFormDataActivity.class, new Intent(app, ApModeWiFiFormDataActivity.class)
                .putExtra("loggerSn", SN).putExtra("isRecommendSmartlink", true)).setup().get();
        // Recommended, SmartLink is offered too.
        form.findViewById(R.id.tvTip).performClick();
        // The SmartLink screen receives the same serial.
        assertEquals(SN, awaitStarted(SmartLinkFirstActivity.class).getStringExtra("loggerSn"));
        ((EditText) form.findViewById(R.id.etSSID)).setText("HomeNet");
        form.findViewById(R.id.btnNext).performClick();

        // Built without an intent; this part does not wait for the run started above.
        Activity success = Robolectric.buildActivity(ApModeSuccessActivity.class).setup().get();
        success.findViewById(R.id.btnNext).performClick();
        // Still on the logger's hotspot: "Go on" leaves anyway.
        ShadowDialog.getLatestDialog().findViewById(com.deyesolar.R.id.btnNegative).performClick();

        // The route start carries CLEAR_TOP, and the form from the same flow finishes as well.
        Intent main = awaitStarted(MainActivity.class);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(form.isFinishing());
    }
}

