/*
 * Checks the UdpClient singleton's search round trip against the logger's UDP answer on loopback:
 * one search is sent before the logger has a router SSID, and one after. The listener records each
 * outcome as a text event. The assertion runs right after the second send, so the list shows the
 * order of sends and receives.
 */
package com.draradex.bleconfig;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import standin.BleLogger;

/**
 * The search of a configured logger on the Wi-Fi: "smartlinkfind" is answered only by a logger
 * that joined a router.
 */
@RunWith(RobolectricTestRunner.class)
public class UdpClientTest {
    private final BleLogger logger = new BleLogger("2712345678", 49, "");
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        // Closed after each test because the instance is shared between tests.
        UdpClient.Companion.getInstance().close(false);
        logger.stop();
        // Cleared so the loopback address does not carry over into other tests in the same JVM.
        System.clearProperty("bleconfig.broadcastAddress");
    }

    @Test
    public void searchIsAnsweredOnceTheLoggerJoinedARouter() throws Exception {
        System.setProperty("bleconfig.broadcastAddress", "127.0.0.1");
        int searchPort = logger.startSearchAnswer();
        int devicePort;
        // Gets a free port for the device side and releases it before configure uses it.
        try (DatagramSocket free = new DatagramSocket(0)) {
            devicePort = free.getLocalPort();
        }
        UdpListener listener = new UdpListener() {
            public void onBound() { }
            public void onBindError(Exception e) { events.add("bind error"); }
            public void onSent() { events.add("sent"); }
            public void onSendError(Exception e) { events.add("send error"); }
            public void onReceived(byte[] data, String address) { events.add(address + " " + new String(data)); }
            public void onReceiveError(Exception e) { events.add("silence"); }
        };
        UdpClient client = UdpClient.Companion.getInstance();
        client.configure(RuntimeEnvironment.getApplication(), searchPort, devicePort, 500, listener);
        // No router is set yet, so the logger stays silent and the listener's receive error is
        // recorded as "silence".
        client.send(BleConstants.searchCommand, true, listener);
        // Setting a router SSID is what makes the logger answer the search.
        logger.routerSsid = "Home";
        client.send(BleConstants.searchCommand, true, listener);

        // The received text is recorded with the sender's address in front.
        assertEquals(List.of("sent", "silence", "sent", "127.0.0.1 127.0.0.1,ACCF23000001,2712345678"), events);
    }
}
