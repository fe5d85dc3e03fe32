package com.draradex.bleconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calsaria.daltelix.module.netconfig.igen.IgenConfigNetModule;
import com.facebook.react.bridge.ReadableMap;
import com.torvonix.host.ReactHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import standin.BleLogger;

/**
 * The BLE configuration jobs, behind the licence check (its own "checked" state set here),
 * against the BLE logger stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEConfigurationManagerTest {
    /**
     * Used both as the logger's serial and as the job's SN, so the scanned device matches the job;
     * only exitStopsTheRunWithoutResult attaches a logger with another serial.
     */
    private static final String SN = "2712345678";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the job callbacks; awaitResult polls its size, and the tests compare it against
     * the expected sequence of codes in call order.
     */
    private final List<Integer> results = new ArrayList<>();
    private BleLogger logger;

    @Before
    public void setUp() throws Exception {
        // The configurator is a shared singleton that outlives each test, so tearDown clears this
        // flag again.
        BleConfiguratorKt.setConnected(BleConfigurator.Companion.getInstance(), true);
        // Binding port 0 gets a free port from the system; the socket closes at the end of the try
        // block, which leaves the port free for the code under test to use as the device port.
        try (DatagramSocket free = new DatagramSocket(0)) {
            System.setProperty("bleconfig.devicePort", String.valueOf(free.getLocalPort()));
        }
        // Sends the Wi-Fi search to loopback, where the logger's search answer listens.
        System.setProperty("bleconfig.broadcastAddress", "127.0.0.1");
    }

    @After
    public void tearDown() {
        // The flag is static, so without this reset every later test would drop its link on the
        // first write.
        BleLoggerGatt.dropOnWrite = false;
        // Stops any job still running before the connected flag is cleared.
        BLEConfigurationManager.INSTANCE.exitBLEConfigurationManager();
        BleConfiguratorKt.setConnected(BleConfigurator.Companion.getInstance(), false);
        // Null when a test attached its own logger instead of calling startLogger, as
        // exitStopsTheRunWithoutResult does.
        if (logger != null) {
            logger.stop();
        }
    }

    private void startLogger(int mode, String password) throws Exception {
        logger = new BleLogger(SN, mode, password);
        // The one router the logger accepts; a test that changes this entry, or asks for another
        // SSID, gets the logger's refusal codes.
        logger.routers.put("Home Net", "pass,1234");
        // startSearchAnswer returns the port it listens on, and that port becomes the search port
        // the configuration sends to.
        System.setProperty("bleconfig.searchPort", String.valueOf(logger.startSearchAnswer()));
        BleLoggerGatt.attach(logger, "AA:BB:CC:00:00:01");
        // Puts the phone on the same SSID that the jobs configure.
        BleLoggerGatt.joinWifi("Home Net");
    }

    private void awaitResult(int count) throws InterruptedException {
        // Gives up after 60 s without failing by itself; the assertEquals that follows then shows
        // which codes are missing.
        long deadline = System.currentTimeMillis() + 60_000;
        while (results.size() < count && System.currentTimeMillis() < deadline) {
            // Idling runs whatever has been posted to the main looper; without it, posted work
            // stays queued under Robolectric's paused looper while the job goes on elsewhere.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    @Test
    public void configurationReachesTheLoggerAndFindsItOnTheWifi() throws Exception {
        startLogger(49, "");
        // Looks the module up by its registered name rather than building it directly.
        IgenConfigNetModule module = (IgenConfigNetModule) new ReactHost().module("IGENBleNetConfigManager");
        List<ReadableMap> answers = new ArrayList<>();
        // Each run delivers one map; its code goes to results, and the whole map is kept so its
        // log list can be read.
        module.startConfiguration("Home Net", "pass,1234", SN, "", args -> {
            answers.add((ReadableMap) args[0]);
            results.add(((ReadableMap) args[0]).getInt("code"));
        });
        awaitResult(1);

        assertEquals(List.of(1000), results);
        assertEquals("Home Net", logger.routerSsid);
        assertEquals("pass,1234", logger.routerPassword);
        // Both the logger's reply and the UDP answer must appear as text; "[B@" is how a Java byte
        // array prints through toString, so its absence shows no raw array was logged.
        String logs = answers.get(0).getArray("logList").toArrayList().toString();
        assertTrue(logs, logs.contains("parse receive data: connected"));
        assertTrue(logs, logs.contains("udp receive from 127.0.0.1: 127.0.0.1,ACCF23000001," + SN));
        assertFalse(logs, logs.contains("[B@"));
    }

    @Test
    public void configurationReportsTheLoggersAnswers() throws Exception {
        startLogger(0, "");
        // Replaces the router's password, so the password passed to the first job no longer
        // matches.
        logger.routers.put("Home Net", "other");
        // Three jobs run on one logger, each awaited before the next: a password the router
        // refuses, an SSID the logger does not know, and an SSID containing a double quote.
        BLEConfigurationManager.INSTANCE.startBLEConfigurationManager(context, SN, "Home Net", "pass,1234", results::add);
        awaitResult(1);
        BLEConfigurationManager.INSTANCE.startBLEConfigurationManager(context, SN, "Cafe", "x", results::add);
        awaitResult(2);
        BLEConfigurationManager.INSTANCE.startBLEConfigurationManager(context, SN, "Bad\"Name", "x", results::add);
        awaitResult(3);

        assertEquals(List.of(-2005, -2004, -2001), results);
        // None of the three jobs succeeded, so the logger never stored a router.
        assertNull(logger.routerSsid);
    }

    @Test
    public void checkDevicePassword() throws Exception {
        startLogger(50, "Ab345678");
        BLEConfigurationManager.INSTANCE.startCheckDevicePassword(context, SN, "Ab345678", results::add);
        awaitResult(1);
        BLEConfigurationManager.INSTANCE.startCheckDevicePassword(context, SN, "Zz999999", results::add);
        awaitResult(2);
        BLEConfigurationManager.INSTANCE.startCheckDevicePassword(context, SN, "short", results::add);
        awaitResult(3);

        // The right password, a wrong one of the same shape, and "short" each give a distinct
        // code.
        assertEquals(List.of(1002, -3002, -3001), results);
    }

    @Test
    public void linkDropEndsTheWait() throws Exception {
        startLogger(50, "Ab345678");
        // From here on, every write disconnects the link before the logger answers.
        BleLoggerGatt.dropOnWrite = true;
        long start = System.currentTimeMillis();
        BLEConfigurationManager.INSTANCE.startCheckDevicePassword(context, SN, "Ab345678", results::add);
        awaitResult(1);

        assertEquals(List.of(-1008), results);
        // The failure must come from the disconnect itself, not from the job running out its
        // BLE_CONFIG_TIMEOUT.
        assertTrue(System.currentTimeMillis() - start < BleConstants.BLE_CONFIG_TIMEOUT);
    }

    @Test
    public void changeDeviceAuth() throws Exception {
        startLogger(50, "Ab345678");
        // false is the auth state requested; afterwards the logger reports authOpen false.
        BLEConfigurationManager.INSTANCE.startChangeDeviceAuth(context, SN, "Ab345678", false, results::add);
        awaitResult(1);

        assertEquals(List.of(1003), results);
        assertFalse(logger.authOpen);
    }

    @Test
    public void exitStopsTheRunWithoutResult() throws Exception {
        // Only another logger in reach: the scan would end in -1003 after its retries.
        BleLoggerGatt.attach(new BleLogger("2799999999", 0, ""), "AA:BB:CC:00:00:09");
        BleLoggerGatt.joinWifi("Home Net");
        BLEConfigurationManager.INSTANCE.startBLEConfigurationManager(context, SN, "Home Net", "pass", results::add);
        // Lets the scan get under way before the exit arrives.
        Thread.sleep(300);
        // Sends the exit through the module's bridge call with an empty argument array.
        new ReactHost().call("IGENBleNetConfigManager", "exitConfigurationManager", "[]");
        // Waits as long as all scan retries could take, so a run the exit had not stopped would
        // have posted its -1003 by now.
        Thread.sleep(BleConstants.BLE_SCAN_TIMEOUT * BleConstants.SET_RETRY_COUNT);
        shadowOf(Looper.getMainLooper()).idle();

        // If a code did slip through, results is printed as the failure message.
        assertTrue(results.toString(), results.isEmpty());
    }
}
