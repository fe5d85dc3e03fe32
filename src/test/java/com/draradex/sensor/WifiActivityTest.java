/*
 * Drives WifiActivity against a LoggerDevice that answers over TCP, changing the phone's Wi-Fi
 * state through Robolectric shadows. Each test joins a network by SSID, opens the activity for a
 * serial, taps Next and waits for the activity to finish or for a toast. The outcome is either a
 * result intent holding the serial and the sensor model, a failure toast, or a dialog that sends
 * the user to the Wi-Fi settings.
 */
package com.draradex.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.draradex.sensor.view.WifiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.LoggerDevice;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {
    private static final String SN = "2301234567";
    private LoggerDevice logger;

    @Before
    public void setUp() throws Exception {
        // The logger is built with the same serial the activity is opened for, and reports model
        // 5412 when asked.
        logger = new LoggerDevice(Long.parseLong(SN));
        logger.setModel("5412");
        // The address where the logger listens is published under this property before any
        // activity starts.
        System.setProperty("localmode.logger.address", logger.startWifi());
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the logger again keeps one test's listener from outliving it. stop also runs
        // after the test that already stopped it.
        logger.stop();
    }

    private void joinWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as connected Wi-Fi, so the activity goes on to look at
        // the SSID.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private WifiActivity readFrom(String sn) throws InterruptedException {
        WifiActivity activity = Robolectric.buildActivity(WifiActivity.class,
                new Intent().putExtra("sn", sn)).setup().get();
        activity.findViewById(R.id.tvNext).performClick();
        // Waits at most about 200 × 20 ms = 4 s. It stops early once the activity finishes with a
        // result or a toast appears, since each marks the end of a read.
        for (int i = 0; i < 200 && !activity.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            // Running the looper after each sleep delivers the results that the socket thread
            // posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void theSensorReadOverTcpIsReturnedWithTheSerial() throws Exception {
        joinWifi("AP_" + SN);

        WifiActivity activity = readFrom(SN);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(SN, result.getStringExtra("collectorSn"));
        assertEquals("5412", result.getStringExtra("sensor"));
    }

    @Test
    public void aLoggerThatDoesNotKnowTheSerialGivesNoSensor() throws Exception {
        // The network name and the serial agree, but the logger does not answer for serial 1234,
        // so the read fails.
        joinWifi("AP_1234");

        WifiActivity activity = readFrom("1234");

        assertEquals(activity.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
        // After a failure the activity stays open so the user can try again.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aFailedReadIsShownAndTheNextTapKeepsOneNetworkCallback() throws Exception {
        joinWifi("AP_" + SN);
        // With the logger stopped before the tap, the connection fails.
        logger.stop();

        WifiActivity activity = readFrom(SN);

        assertEquals(activity.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tvNext).performClick();
        // After a failed read, a second tap must leave exactly one network callback registered.
        assertEquals(1, shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks().size());
    }

    @Test
    public void offTheLoggersNetworkTheUserIsSentToTheWifiSettings() throws Exception {
        // An SSID that does not start with "AP_" and the serial means the phone is not on the
        // logger's network.
        joinWifi("home");

        WifiActivity activity = readFrom(SN);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_message_0), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the system Wi-Fi settings.
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
