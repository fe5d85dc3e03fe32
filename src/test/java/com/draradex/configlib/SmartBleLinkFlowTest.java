/*
 * Drives the smartblelink screens against a CloudServer. The Wi-Fi form starts
 * SmartBleLinkConfigFinalActivity, which stores the device's last frame time and then stops at the
 * refused key check on the failed screen. The server check passes once the device's last frame is
 * newer than the stored one. The failed screen offers a retry and an AP-mode path through the
 * reload screen, and the success screen leaves to the app route. setUp points both
 * bleconfig.server and the base URL at the server, stores a token and registers the device, so
 * every test starts from the same server state. setConfigParam fills the shared ParamInstance for
 * screens built without a form.
 */
package com.draradex.configlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.draradex.configlib.activity.ApModeWiFiFormDataActivity;
import com.draradex.configlib.activity.SmartBleLinkFailedActivity;
import com.draradex.configlib.activity.SmartBleLinkReloadActivity;
import com.draradex.configlib.activity.SmartBleLinkSuccessActivity;
import com.draradex.configlib.activity.SmartBleLinkWiFiFormActivity;
import com.draradex.configlib.bean.ConfigParam;
import com.draradex.configlib.help.ParamInstance;
import com.draradex.configlib.help.RouterHelper;
import com.torvonix.MainActivity;
import com.torvonix.MainApplication;
import com.torvonix.constant.SharedPreKey;
import com.torvonix.help.BaseUrlHelper;
import com.torvonix.loggerconfig.SmartBleLinkConfigFinalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;

/**
 * The smartblelink screens: form, configuring screen with the key check and the server check,
 * failed screen's retry and AP-mode way.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartBleLinkFlowTest {
    private static final String SN = "2712345678";
    private final CloudServer cloud = new CloudServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // start returns the base address; the base URL saved below adds "app/" to it.
        String base = cloud.start();
        System.setProperty("bleconfig.server", base);
        BaseUrlHelper.saveBaseUrlFromRN(base + "app/");
        // Stores the token that the screens read from shared preferences.
        SharedPrefUtil.putString(MainApplication.getAppContext(), SharedPreKey.TOKEN, "token-1");
        // Registers SN with last date 1700000000; the first test later finds this value stored as
        // lastDeviceLastFrame.
        cloud.putDevice(SN, "LSW3", "1", 1700000000L);
    }

    @After
    public void tearDown() {
        cloud.stop();
        System.clearProperty("bleconfig.server");
    }

    /**
     * Fills ParamInstance the way a form would, for screens built directly.
     */
    private static void setConfigParam() {
        ConfigParam configParam = new ConfigParam();
        configParam.setLoggerSn(SN);
        configParam.setLoggerSSID("AP_" + SN);
        configParam.setRouterSSID("Home Net");
        configParam.setConfigType("smartblelink");
        configParam.setConfigMode(2);
        ParamInstance.getInstance().setConfigParam(configParam);
    }

    @Test
    public void formStartsTheRunWhichStoresTheLastFrameAndStopsAtTheKeyCheck() throws Exception {
        // Only the fourth argument differs from the call in serverCheckPassesOnANewLastFrame: true
        // here, false there.
        ParamInstance.getInstance().setConfigInfo(2, "", 60, true, true, true, false, false);
        Activity form = Robolectric.buildActivity(SmartBleLinkWiFiFormActivity.class,
                new Intent(app, SmartBleLinkWiFiFormActivity.class).putExtra("loggerSn", SN)
                        .putExtra("configType", "smartblelink")).setup().get();
        ((EditText) form.findViewById(R.id.etSSID)).setText("Home Net");
        ((EditText) form.findViewById(R.id.etPwd)).setText("pass,1234");
        form.findViewById(R.id.btnNext).performClick();
        Intent configIntent = ApModeFlowTest.awaitStarted(SmartBleLinkConfigFinalActivity.class);
        assertEquals("Home Net", ParamInstance.getInstance().getConfigParam().getRouterSSID());
        assertEquals("smartblelink", ParamInstance.getInstance().getConfigParam().getConfigType());

        // Building the screen starts the run, which is expected to end on the failed screen.
        Robolectric.buildActivity(SmartBleLinkConfigFinalActivity.class, configIntent).setup();
        // The key check is refused: the run ends on the failed screen.
        ApModeFlowTest.awaitStarted(SmartBleLinkFailedActivity.class);
        // The device's last date was stored as text before the refused check ended the run.
        assertEquals("1700000000", SharedPrefUtil.getString(app, "lastDeviceLastFrame"));
        assertTrue(cloud.requests.toString(), cloud.requests.contains("POST /deviceConfig-s/sdk/check"));
    }

    @Test
    public void serverCheckPassesOnANewLastFrame() throws Exception {
        setConfigParam();
        // The stored frame is 1700000000 and the device now reports 1700000300, 300 later, so the
        // server check sees a newer frame.
        SharedPrefUtil.putString(app, "lastDeviceLastFrame", "1700000000");
        cloud.device(SN).lastDate = 1700000300L;
        ParamInstance.getInstance().setConfigInfo(2, "", 60, false, true, true, false, false);
        SmartBleLinkConfigFinalActivity screen = Robolectric.buildActivity(SmartBleLinkConfigFinalActivity.class).setup().get();
        List<Boolean> verified = new ArrayList<>();
        // onVerifyByNetObservable emits the check's outcome; the loop idles until a value arrives
        // or 500 rounds of 20 ms have passed.
        screen.onVerifyByNetObservable().subscribe(verified::add);
        for (int i = 0; i < 500 && verified.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(List.of(true), verified);
    }

    @Test
    public void failedScreenRetriesOrGoesToApMode() throws Exception {
        setConfigParam();
        Activity failed = Robolectric.buildActivity(SmartBleLinkFailedActivity.class).setup().get();
        failed.findViewById(R.id.btnReturn).performClick();
        Intent retry = ApModeFlowTest.awaitStarted(SmartBleLinkWiFiFormActivity.class);
        // Retry returns to the form with CLEAR_TOP and the same serial.
        assertTrue((retry.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(SN, retry.getStringExtra("loggerSn"));

        // The AP path goes through the reload screen, whose next button opens the AP form with the
        // hotspot SSID.
        failed.findViewById(R.id.btnAp).performClick();
        Intent reload = ApModeFlowTest.awaitStarted(SmartBleLinkReloadActivity.class);
        Activity reloadScreen = Robolectric.buildActivity(SmartBleLinkReloadActivity.class, reload).setup().get();
        reloadScreen.findViewById(R.id.btnNext).performClick();
        Intent apForm = ApModeFlowTest.awaitStarted(ApModeWiFiFormDataActivity.class);
        assertEquals("AP_" + SN, apForm.getStringExtra("loggerSSID"));
    }

    @Test
    public void reloadForwardsTheLoggerOfANewIntent() throws Exception {
        // Cleared so the reload screen can take the serial only from its intent.
        ParamInstance.getInstance().setConfigParam(null);
        // newIntent delivers a second serial after setup; the AP form gets "AP_2799999999", so the
        // latest intent is the one used.
        Activity reload = Robolectric.buildActivity(SmartBleLinkReloadActivity.class, new Intent().putExtra("loggerSn", SN))
                .setup().newIntent(new Intent().putExtra("loggerSn", "2799999999")).get();
        reload.findViewById(R.id.btnNext).performClick();
        assertEquals("AP_2799999999", ApModeFlowTest.awaitStarted(ApModeWiFiFormDataActivity.class).getStringExtra("loggerSSID"));
    }

    @Test
    public void successScreenGoesToTheAppRoute() throws Exception {
        RouterHelper.getInstance().setRouterPathAndGroup("/com/draradex/rrgf/activity/MainActivity", "main");
        Activity success = Robolectric.buildActivity(SmartBleLinkSuccessActivity.class).setup().get();
        success.findViewById(R.id.btnNext).performClick();
        // Success leaves to the route set above, with CLEAR_TOP on the MainActivity start.
        Intent main = ApModeFlowTest.awaitStarted(MainActivity.class);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
