/*
 * Wires a BleLogger into Robolectric's Bluetooth, Wi-Fi, location and permission shadows, so the
 * configuration code runs against it unchanged. attach has to be called before a job starts. It
 * grants the permissions, enables location and the adapter, lists the logger's advertisement as a
 * scan result, and registers an interceptor that calls serve when the code connects to that
 * address. serve builds the FEE7 service and wraps the app's GATT callback. Each FEC7 write is
 * then forwarded and followed by the logger's replies as FEC8 changes, or by a disconnect while
 * dropOnWrite is set. joinWifi sets the SSID the phone reports as its connection.
 */
package com.draradex.bleconfig;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.UUID;

import standin.BleLogger;

/**
 * Joins the BLE logger stand-in to Robolectric's Bluetooth shadows: its advertisement is in
 * reach of the scanner, and a GATT connection to it gets service FEE7, whose FEC7 writes go to
 * the stand-in and whose answers arrive as FEC8 notifications. Also puts the phone on a Wi-Fi
 * with the permissions the configuration asks for.
 */
final class BleLoggerGatt {
    /** The link drops after each write, before the logger answers. */
    static volatile boolean dropOnWrite;

    static void attach(BleLogger logger, String address) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the permission checks in the code under test pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.NEARBY_WIFI_DEVICES);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The shadow adapter is enabled explicitly before its scanner is used.
        shadowOf(adapter).setEnabled(true);
        // The same address serves both the scan result and the interceptor, so connecting to the
        // scanned device reaches this logger.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // serve reads the app's callback from the shadow, so it runs at connect time, once the
        // connection has a callback.
        shadowOf(device).setGattConnectionInterceptor(gatt -> serve(logger, gatt, address));
        // The record is parsed from the logger's own bytes, the same bytes ScanRecordParser reads
        // its manufacturer value from; the RSSI is -50 and the timestamp 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(logger.scanRecord()), -50, 0));
    }

    static void joinWifi(String ssid) {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // setConnectionInfo makes WifiManager report this info as the current connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    private static void serve(BleLogger logger, BluetoothGatt gatt, String address) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        // The UUIDs come from BleConstants, so the code finds exactly the service and
        // characteristics it looks up.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleConstants.UUID_FEE7),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(BleConstants.UUID_FEC7),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(BleConstants.UUID_FEC8),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        // Lets the code under test enable notifications on FEC8.
        shadow.allowCharacteristicNotification(notify);
        // Taken before the replacement; each event is forwarded to it, so the code still sees
        // every callback.
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                // Read before forwarding, because the app's handler may write its next value into
                // the same characteristic.
                byte[] data = characteristic.getValue();
                app.onCharacteristicWrite(g, characteristic, status);
                // The write callback has already been delivered; a disconnect is reported instead
                // of any replies.
                if (dropOnWrite) {
                    app.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                    return;
                }
                // onWrite may return any number of reply frames; each one arrives as a separate
                // FEC8 change, in order.
                for (byte[] reply : logger.onWrite(data)) {
                    app.onCharacteristicChanged(g, notify, reply);
                }
            }
        });
        // Starts the connection callbacks only after the service is registered, so that discovery
        // finds it.
        shadow.notifyConnection(address);
    }
}
