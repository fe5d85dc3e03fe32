/*
 * Fills the Wi-Fi configuration log through WiFiLoggerHelper, then reads and trims it through
 * WifiLogModule's JS methods. It checks that readLog returns at most the asked number of rows with
 * the earliest first, and that removeLog deletes rows by id.
 */
package com.torvonix.module.wifilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draradex.configlib.help.WiFiLoggerDataInstance;
import com.draradex.configlib.help.WiFiLoggerHelper;
import com.torvonix.host.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiLogModuleTest {

    @Test
    public void theConfigurationLogIsReadOldestFirstAndRemovedById() throws Exception {
        ReactHost host = new ReactHost();
        // The serial is set before any row is added, since each row carries it, as the read below
        // checks.
        WiFiLoggerDataInstance.getInstance().setDeviceSn("2301234567");
        WiFiLoggerHelper.addLog(host.app, 1000, 1, "first");
        WiFiLoggerHelper.addLog(host.app, 1001, 2, "second");
        WiFiLoggerHelper.addLog(host.app, 1002, 3, "third");

        List<String> read = host.call("WifiLogModule", "readLog", "[2]");

        String rows = read.get(0);
        assertTrue(rows, rows.startsWith("promise resolve [{"));
        assertTrue(rows, rows.contains("\"msg\":\"first\"") && rows.contains("\"msg\":\"second\"") && !rows.contains("third"));
        assertTrue(rows, rows.contains("\"id\":\"1\"") && rows.contains("\"deviceSn\":\"2301234567\""));

        // An id that has no row, here x, does not stop the call resolving true.
        assertEquals("promise resolve true", host.call("WifiLogModule", "removeLog", "[[\"1\", \"x\"]]").get(0));
        String left = host.call("WifiLogModule", "readLog", "[5]").get(0);
        assertTrue(left, !left.contains("first") && left.contains("second") && left.contains("third"));
    }
}
