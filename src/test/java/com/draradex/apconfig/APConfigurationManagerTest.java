/*
 * Tests the AP configuration flow against an ApLogger that listens locally on UDP and, when
 * enabled, on TCP and HTTP. setUp grants location and nearby-Wi-Fi permissions and puts the phone
 * on the AP_ network named after SN. Each test marks the key check as passed or runs it, starts
 * configuration, and idles the main looper until a result code arrives. The codes asserted are
 * 1000 on success, -1000 after a refused check, -2000 for a refused frame, and -1001, -1003 and
 * -1007 for bad input. The last two tests check HexUtils and ProtocolFrame directly.
 */
package com.draradex.apconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.draradex.apconfig.constant.EncryptionWayType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import standin.ApLogger;
import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class APConfigurationManagerTest {
    /**
     * This serial names the AP network joined in setUp and is also the serial the ApLogger is
     * started with.
     */
    public static final String SN = "2712345678";

    private Application app;
    private ApLogger logger;
    /**
     * Holds result codes and progress values in arrival order; the callbacks passed in start()
     * append to these lists.
     */
    private final List<Integer> results = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
        joinWifi(app, "AP_" + SN);
    }

    @After
    public void tearDown() {
        // INSTANCE and getInstance() are shared across tests, so the run is exited and the auth
        // flag is reset here.
        APConfigurationManager.INSTANCE.exitAPConfigurationManager();
        APConfigManager.getInstance().setAuthDone(false);
        if (logger != null) {
            logger.stop();
        }
    }

    /** Puts the phone on the given Wi-Fi network. */
    public static void joinWifi(Context context, String ssid) {
        // SSID and BSSID are set on a shadow WifiInfo, which the WifiManager shadow then reports
        // as its current connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Starts the logger stand-in and points the SDK at it. */
    public static ApLogger startLogger(boolean tcp, boolean http) throws Exception {
        ApLogger logger = new ApLogger(SN);
        logger.tcp = tcp;
        logger.http = http;
        logger.start();
        System.setProperty("apconfig.logger.host", "127.0.0.1");
        System.setProperty("apconfig.logger.udpPort", String.valueOf(logger.udpPort));
        // A disabled channel gets port 1 in place of the logger's port, and the fallback test
        // shows the SDK then moving on to the next method.
        System.setProperty("apconfig.logger.tcpPort", String.valueOf(tcp ? logger.tcpPort : 1));
        System.setProperty("apconfig.logger.httpPort", String.valueOf(http ? logger.httpPort : 1));
        return logger;
    }

    /** Idles the main looper until a result came, at most 20 s. */
    public static void awaitResult(List<Integer> results) throws InterruptedException {
        // 1000 rounds of 20 ms give the 20 s limit. The extra idle after the loop runs anything
        // that was posted together with the result.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start(String ssid, String password) {
        APConfigurationManager.INSTANCE.startAPConfigurationManager(app, SN, ssid, password, EncryptionWayType.WPA2PSK_AES, true,
                results::add, progress::add);
    }

    @Test
    public void configurationReachesTheLoggerByFrame() throws Exception {
        logger = startLogger(true, true);
        // Marks the key check as already passed, so start() goes straight to the logger.
        APConfigManager.getInstance().setAuthDone(true);

        // A comma in the password reaches the logger intact as the key, while a comma in the SSID
        // is refused in badInputIsRefusedAtOnce.
        start("HomeNet", "se,cret");
        awaitResult(results);

        assertEquals("[1000]", results.toString());
        assertEquals("HomeNet", logger.ssid);
        // EncryptionWayType.WPA2PSK_AES reaches the logger as WPA2PSK,AES.
        assertEquals("WPA2PSK,AES", logger.security);
        assertEquals("se,cret", logger.key);
        // Exactly one message reaches the logger, and the first progress value is 1.
        assertEquals(1, logger.received.size());
        assertEquals(1, (int) progress.get(0));
    }

    @Test
    public void refusedKeyCheckStopsConfiguration() throws Exception {
        CloudServer cloud = new CloudServer();
        System.setProperty("apconfig.server", cloud.start());
        logger = startLogger(true, true);
        // An earlier pass does not survive a refused check.
        APConfigManager.getInstance().setAuthDone(true);
        try {
            // initAPConfigurationManager runs the key check against the cloud named in
            // apconfig.server and answers -1000.
            APConfigurationManager.INSTANCE.initAPConfigurationManager(app, "SOME_KEY", results::add);
            awaitResult(results);
            assertEquals("[-1000]", results.toString());
            assertTrue(cloud.requests.toString(), cloud.requests.contains("POST /deviceConfig-s/sdk/check"));

            results.clear();
            // After the refusal, start() answers -1000 before it returns, with no awaitResult
            // needed, and sends nothing to the logger.
            start("HomeNet", "secret");
            assertEquals("[-1000]", results.toString());
            assertTrue(logger.received.isEmpty());
        } finally {
            cloud.stop();
            System.clearProperty("apconfig.server");
        }
    }

    @Test
    public void otherMethodsTakeOverWhenTheFrameIsNotTaken() throws Exception {
        APConfigManager.getInstance().setAuthDone(true);
        // No TCP: the web page.
        logger = startLogger(false, true);
        // With TCP off, the flow uses the logger's web page: it reads the config, posts it, then
        // restarts the logger, which leaves it in STA mode.
        start("HomeNet", "secret");
        awaitResult(results);
        assertEquals("[1000]", results.toString());
        assertEquals("STA", logger.mode);
        assertEquals("[GET /config, POST /config, POST /restart]", logger.received.toString());
        // Each phase stops its own logger, because tearDown only stops the last one held in the
        // field.
        logger.stop();

        // Neither TCP nor HTTP: AT lines.
        results.clear();
        logger = startLogger(false, false);
        // With both TCP and HTTP off, the settings go as AT lines: SSID first, then key with
        // security, then mode, then AT+Z.
        start("HomeNet", "secret");
        awaitResult(results);
        assertEquals("[1000]", results.toString());
        assertEquals("[AT+WSSSID=HomeNet, AT+WSKEY=WPA2PSK,AES,secret, AT+WMODE=STA, AT+Z]", logger.received.toString());
        assertEquals("secret", logger.key);
        logger.stop();

        // A refused frame ends the run.
        results.clear();
        logger = startLogger(true, true);
        // The logger refuses the frame, so the run ends with -2000 and the logger never stores an
        // SSID.
        logger.refuseFrames = true;
        start("HomeNet", "secret");
        awaitResult(results);
        assertEquals("[-2000]", results.toString());
        assertNull(logger.ssid);
    }

    @Test
    public void badInputIsRefusedAtOnce() {
        APConfigManager.getInstance().setAuthDone(true);
        // Three bad starts are answered synchronously and in order. A comma in the SSID gives
        // -1001, an empty serial gives -1003, and the missing location permission gives -1007.
        start("Home,Net", "secret");
        APConfigurationManager.INSTANCE.startAPConfigurationManager(app, "", "HomeNet", "secret", EncryptionWayType.OPEN, true,
                results::add, progress::add);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start("HomeNet", "secret");
        assertEquals("[-1001, -1003, -1007]", results.toString());
        // Without location permission the current Wi-Fi name comes back empty, even though setUp
        // joined AP_2712345678.
        assertEquals("", APConfigurationManager.INSTANCE.getCurrentWifiName(app));
    }

    @Test
    public void framesFollowTheChecksumAndLengthRules() {
        // CRC-16/Modbus, high byte first; byte sum modulo 256.
        assertEquals("0A84", HexUtils.INSTANCE.crc16(HexUtils.INSTANCE.hexToBytes("010300000001")));
        // 0xFF plus 0x01 is 0x100, which modulo 256 is 00.
        assertEquals("00", HexUtils.INSTANCE.sumChecksum("FF01"));

        String body = "0E00" + "1510" + "0100" + "78563412" + "0101" + "00000000" + "05000000" + "00000000";
        // The frame is built from start byte A5, then the body, then its sum checksum, then end
        // byte 15.
        String fixed = "A5" + body + HexUtils.INSTANCE.sumChecksum(body) + "15";
        ProtocolFrame frame = new ProtocolFrame(fixed);
        assertEquals("01", frame.getStatusCode());
        // The serial sits byte-reversed in the frame, so 78563412 read back through reverseHex
        // gives 12345678.
        assertEquals("12345678", HexUtils.INSTANCE.reverseHex(frame.getDeviceSN()));
        assertNull(frame.getInfo());
        assertTrue(APConfigManager.isValidFrame(fixed, frame));
        // A wrong checksum or a wrong length makes it invalid.
        String broken = fixed.substring(0, fixed.length() - 4) + "0015";
        assertFalse(APConfigManager.isValidFrame(broken, new ProtocolFrame(broken)));

        // 14 to 25 bytes: the header only; fewer: nothing.
        ProtocolFrame shortFrame = new ProtocolFrame("A5020015100100785634120101AA15");
        assertEquals("0101", shortFrame.getDataField());
        assertNull(shortFrame.getStatusCode());
        // 24 hex digits is 12 bytes, below 14, so not even the start byte is kept.
        assertNull(new ProtocolFrame("A5000015100100785634AA15").getStart());
    }

    @Test
    public void conversionsKeepTheirWidthsWithTheTopBitSet() {
        HexUtils hex = HexUtils.INSTANCE;
        // 32 bits with only the top bit set; the expected 80000000 shows that all 8 hex digits are
        // kept.
        String top = "1" + "0".repeat(31);
        assertEquals("80000000", hex.binaryToHex(top));
        assertEquals("80000000", hex.binaryToHex32(top, true));
        // A short input is padded to 8 hex digits, so 101 becomes 00000005 whichever way the flag
        // is set.
        assertEquals("00000005 00000005", hex.binaryToHex32Long("101", false) + " " + hex.binaryToHex32Long("101", true));
        // 8000 becomes 16 binary digits and 80 becomes 8, with the leading 1 kept in both.
        assertEquals("1000000000000000", hex.hexToBinary16("8000", true));
        assertEquals("10000000", hex.hexToBinary8("80", true));
    }
}
