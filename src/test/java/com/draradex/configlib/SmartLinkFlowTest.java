/*
 * Runs the SmartLink configuration screens in Robolectric against a local ApLogger. Each page is
 * built from the intent the page before it launched. setUp starts the logger and sends the
 * SmartLink host and ports to it through system properties, so it must run before any activity is
 * built. tearDown stops the logger. The tests cover the success path to the app route, the tip
 * dialog shown only once, the failure pages, and a new intent replacing the forwarded logger
 * serial.
 */
package com.draradex.configlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draradex.apconfig.APConfigurationManagerTest;
import com.draradex.configlib.activity.ApModeWiFiFormDataActivity;
import com.draradex.configlib.activity.SmartLinkFirstActivity;
import com.draradex.configlib.activity.SmartLinkReloadActivity;
import com.draradex.configlib.activity.SmartLinkResultKuaiShanActivity;
import com.draradex.configlib.activity.SmartLinkResultManShanActivity;
import com.draradex.configlib.activity.SmartLinkResultUnknowActivity;
import com.draradex.configlib.activity.SmartLinkResultXiMieActivity;
import com.draradex.configlib.activity.SmartLinkSecActivity;
import com.draradex.configlib.dialog.SmartlinkModeSetTipDialog;
import com.draradex.configlib.help.RouterHelper;
import com.torvonix.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApLogger;

@RunWith(RobolectricTestRunner.class)
public class SmartLinkFlowTest {
    /**
     * app is the Robolectric application that serves as context for every intent built here.
     * logger is the fake device that records the SSID and key it receives, and it is stopped after
     * each test.
     */
    private Application app;
    private ApLogger logger;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The route is set before any activity runs, so the result page's finish button can
        // resolve it; the success test then waits for MainActivity to start through this route.
        RouterHelper.getInstance().setRouterPathAndGroup("/com/draradex/rrgf/activity/MainActivity", "main");
        // The two flags are passed to APConfigurationManagerTest.startLogger as they stand, and
        // the ports it opened are read back from the logger below.
        logger = APConfigurationManagerTest.startLogger(false, false);
        // These properties must be set before the first page is built, because the SmartLink pages
        // take their host and ports from them. The dataPort property gets the logger's
        // smartlinkPort and the findPort property gets its udpPort.
        System.setProperty("configlib.smartlink.host", "127.0.0.1");
        System.setProperty("configlib.smartlink.dataPort", String.valueOf(logger.smartlinkPort));
        System.setProperty("configlib.smartlink.findPort", String.valueOf(logger.udpPort));
    }

    @After
    public void tearDown() {
        logger.stop();
    }

    /**
     * Every page reads the same extras: the serial ApModeFlowTest.SN, configMode 2 and the 2.4GHz
     * band. The activity parameter only fills in the intent's component.
     */
    private Intent loggerIntent(Class<?> activity) {
        return new Intent(app, activity).putExtra("loggerSn", ApModeFlowTest.SN).putExtra("configMode", 2)
                .putExtra("loggerFrequencyBrand", "2.4GHz");
    }

    /**
     * Clicks the first ClickableSpan of the view's text, which must be Spanned or the cast throws.
     * Idling the main looper afterwards lets a dialog fragment or a started activity settle before
     * the next assert.
     */
    private static void clickSpan(TextView textView) {
        Spanned text = (Spanned) textView.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(textView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smartLinkSendsTheRouterSettingsAndEndsOnTheAppRoute() throws Exception {
        AppCompatActivity first = Robolectric.buildActivity(SmartLinkFirstActivity.class, loggerIntent(SmartLinkFirstActivity.class)).setup().get();
        clickSpan(first.findViewById(R.id.tvHowSet));
        // The span shows the tip dialog under the tag FragmentDialog, the same tag the single-show
        // test passes.
        assertTrue(first.getSupportFragmentManager().findFragmentByTag("FragmentDialog") instanceof SmartlinkModeSetTipDialog);
        first.findViewById(R.id.btnNext).performClick();
        // The serial must survive the hop from the first page to the second.
        Intent secIntent = ApModeFlowTest.awaitStarted(SmartLinkSecActivity.class);
        assertEquals(ApModeFlowTest.SN, secIntent.getStringExtra("loggerSn"));

        AppCompatActivity sec = Robolectric.buildActivity(SmartLinkSecActivity.class, secIntent).setup().get();
        ((EditText) sec.findViewById(R.id.etSSID)).setText("HomeNet");
        ((EditText) sec.findViewById(R.id.etPwd)).setText("sécret");
        // By the time the result page has started, the logger already holds the SSID and key. The
        // accented password checks that non-ASCII characters arrive unchanged.
        sec.findViewById(R.id.btnNext).performClick();
        Intent unknowIntent = ApModeFlowTest.awaitStarted(SmartLinkResultUnknowActivity.class);
        assertEquals("HomeNet", logger.ssid);
        assertEquals("sécret", logger.key);
        // The result page receives the logger's own network name, made of AP_ followed by the
        // serial.
        assertEquals("AP_" + ApModeFlowTest.SN, unknowIntent.getStringExtra("loggerSSID"));

        // The user sees the light flash slowly: success.
        AppCompatActivity unknow = Robolectric.buildActivity(SmartLinkResultUnknowActivity.class, unknowIntent).setup().get();
        unknow.findViewById(R.id.lyManshan).performClick();
        Intent manShanIntent = ApModeFlowTest.awaitStarted(SmartLinkResultManShanActivity.class);
        AppCompatActivity manShan = Robolectric.buildActivity(SmartLinkResultManShanActivity.class, manShanIntent).setup().get();
        manShan.findViewById(R.id.btnFinish).performClick();
        ApModeFlowTest.awaitStarted(MainActivity.class);
        // Finishing at the app route also finishes the second page and the unknown-result page, so
        // neither stays on the back stack.
        assertTrue(sec.isFinishing() && unknow.isFinishing());
    }

    @Test
    public void theTipDialogShownTwiceAtOnceIsAddedOnce() {
        AppCompatActivity first = Robolectric.buildActivity(SmartLinkFirstActivity.class, loggerIntent(SmartLinkFirstActivity.class)).setup().get();
        // singletonShow is called twice before the looper runs, so the second call comes while the
        // first transaction is still pending. After idling, the dialog must report that it is
        // showing.
        SmartlinkModeSetTipDialog dialog = new SmartlinkModeSetTipDialog();
        dialog.singletonShow(first.getSupportFragmentManager(), "FragmentDialog");
        dialog.singletonShow(first.getSupportFragmentManager(), "FragmentDialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowingDialog());
    }

    @Test
    public void failurePagesReturnToTheStartOrReloadInApMode() throws Exception {
        AppCompatActivity kuaiShan = Robolectric.buildActivity(SmartLinkResultKuaiShanActivity.class,
                loggerIntent(SmartLinkResultKuaiShanActivity.class)).setup().get();
        // The KuaiShan page's return button reopens the first page with FLAG_ACTIVITY_CLEAR_TOP,
        // which drops the pages above it, and keeps the serial.
        kuaiShan.findViewById(R.id.btnReturn).performClick();
        Intent firstIntent = ApModeFlowTest.awaitStarted(SmartLinkFirstActivity.class);
        assertTrue((firstIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(ApModeFlowTest.SN, firstIntent.getStringExtra("loggerSn"));

        AppCompatActivity xiMie = Robolectric.buildActivity(SmartLinkResultXiMieActivity.class,
                loggerIntent(SmartLinkResultXiMieActivity.class)).setup().get();
        // On the XiMie page the tip's span opens the reload page. Its next button then opens the
        // AP-mode form, marked with configType smartlink and carrying the band from the first
        // intent.
        clickSpan(xiMie.findViewById(R.id.tvTip));
        Intent reloadIntent = ApModeFlowTest.awaitStarted(SmartLinkReloadActivity.class);
        AppCompatActivity reload = Robolectric.buildActivity(SmartLinkReloadActivity.class, reloadIntent).setup().get();
        reload.findViewById(R.id.btnNext).performClick();
        Intent formIntent = ApModeFlowTest.awaitStarted(ApModeWiFiFormDataActivity.class);
        assertEquals("smartlink", formIntent.getStringExtra("configType"));
        assertEquals("2.4GHz", formIntent.getStringExtra("loggerFrequencyBrand"));
    }

    @Test
    public void aNewIntentsLoggerIsTheOneForwarded() throws Exception {
        // A second intent carrying only another serial is delivered through newIntent after setup.
        // The next page must receive that serial, not the one from the launching intent.
        Intent other = new Intent().putExtra("loggerSn", "2799999999");
        AppCompatActivity first = Robolectric.buildActivity(SmartLinkFirstActivity.class, loggerIntent(SmartLinkFirstActivity.class))
                .setup().newIntent(other).get();
        first.findViewById(R.id.btnNext).performClick();
        assertEquals("2799999999", ApModeFlowTest.awaitStarted(SmartLinkSecActivity.class).getStringExtra("loggerSn"));

        // The reload page follows the same rule when it hands the serial to the AP-mode form.
        AppCompatActivity reload = Robolectric.buildActivity(SmartLinkReloadActivity.class, loggerIntent(SmartLinkReloadActivity.class))
                .setup().newIntent(other).get();
        reload.findViewById(R.id.btnNext).performClick();
        assertEquals("2799999999", ApModeFlowTest.awaitStarted(ApModeWiFiFormDataActivity.class).getStringExtra("loggerSn"));
    }
}
