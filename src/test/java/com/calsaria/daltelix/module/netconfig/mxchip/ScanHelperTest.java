/*
 * Runs ScanHelper against Robolectric's Bluetooth shadows on API 30. The adapter is switched on,
 * scan() registers a legacy LE scan callback, and the test feeds advertisement records straight
 * into it. A device reaches onDeviceFound only when its record holds the marker, and only once per
 * address. onScanEnd then receives the map of found devices, and stopScan answers through its
 * callback straight away.
 */
package com.calsaria.daltelix.module.netconfig.mxchip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ScanHelper reports the devices whose advertisement carries "fog", once each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30)
public class ScanHelperTest {

    /**
     * Builds a 31-byte record in which offsets 15 to 22 hold the bytes 1 to 8. The test expects
     * these back as pk 01020304 and name 05060708. The three marker characters go at offsets 25 to
     * 27.
     */
    private static byte[] record(String marker) {
        byte[] bytes = new byte[31];
        for (int i = 15; i < 23; i++) {
            bytes[i] = (byte) (i - 14);
        }
        System.arraycopy(marker.getBytes(), 0, bytes, 25, 3);
        return bytes;
    }

    @Test
    public void scanReportsFogDevicesAndStopAnswers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        List<String> found = new ArrayList<>();
        List<Map<String, ScanDevice>> ends = new ArrayList<>();
        ScanHelper helper = new ScanHelper(context, new ScanHelper.OnScanListener() {
            public void onDeviceFound(ScanDevice device) {
                found.add(device.getPk() + " " + device.getName() + " " + device.getDevice().getAddress());
            }

            public void onScanEnd(Map<String, ScanDevice> list) {
                ends.add(list);
            }
        });
        // Below Android 12 no BLUETOOTH_SCAN permission exists to be granted.
        helper.scan(1);
        // On API 30 the helper registers a single legacy callback, which the shadow hands back so
        // records can be fed in by hand.
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
        callback.onLeScan(adapter.getRemoteDevice("AA:00:00:00:00:01"), -40, record("fog"));
        // The same address a second time must not produce another onDeviceFound.
        callback.onLeScan(adapter.getRemoteDevice("AA:00:00:00:00:01"), -40, record("fog"));
        // This record lacks the marker, so device 02 never shows up.
        callback.onLeScan(adapter.getRemoteDevice("AA:00:00:00:00:02"), -40, record("bar"));
        // Idles the main looper every 30 ms, for at most about 3 s, until onScanEnd has been
        // called.
        for (int i = 0; i < 100 && ends.isEmpty(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(List.of("01020304 05060708 AA:00:00:00:00:01"), found);
        assertEquals(1, ends.size());
        // The end map holds only the one marked device, despite the repeated record.
        assertEquals(1, ends.get(0).size());
        List<String> stopped = new ArrayList<>();
        // stopScan calls its callback before it returns, so the list is checked with no waiting.
        helper.stopScan(args -> stopped.add("stopped"));
        assertEquals(List.of("stopped"), stopped);
    }
}
