/*
 * Wraps one platform GATT connection at a time. Each asynchronous operation (connect, service
 * discovery, MTU) stores a fresh CompletableDeferred in a field. gattCallback completes that
 * deferred, while the suspending method awaits it with a timeout. The steps must run in order:
 * connect, discover, openCharacteristics, requestMtu and then write. write fails until a
 * characteristic pair is open. Connection changes, write results and notifications are always
 * passed on to events.
 */
package com.draradex.bleconfig

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import java.util.UUID

/**
 * The platform GATT side of BleConfigurator: scan by name, connect, find the logger's
 * characteristics, set the MTU, write and receive notifications. Connection state, write results
 * and notifications go to [events].
 */
@SuppressLint("MissingPermission")
internal class BleLink(private val events: BLEGattCallback) {

    /** A device found by name, with its raw advertisement. */
    class Found(val device: BluetoothDevice, val scanRecord: ByteArray?)

    /**
     * connect replaces this connection and close clears it; all other methods use it.
     */
    private var gatt: BluetoothGatt? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Each call installs a new wait. An event that comes after a timeout completes a deferred that
     * nobody awaits any more.
     */
    private var connectWait: CompletableDeferred<Boolean>? = null
    private var servicesWait: CompletableDeferred<Boolean>? = null
    private var mtuWait: CompletableDeferred<Boolean>? = null

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // complete has no effect once the deferred is done, so a later disconnect does not
            // change connect's result. It is still reported to events.
            connectWait?.complete(newState == BluetoothProfile.STATE_CONNECTED)
            events.onConnectionStatus(newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            servicesWait?.complete(status == BluetoothGatt.GATT_SUCCESS)
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            mtuWait?.complete(status == BluetoothGatt.GATT_SUCCESS)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // A null value is reported as an empty array because onWriteResult takes a non-null
            // array.
            val data = characteristic.value ?: ByteArray(0)
            val ok = status == BluetoothGatt.GATT_SUCCESS
            events.onCommandSent(data, ok)
            events.onWriteResult(data, ok)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            events.onDataReceived(characteristic.value)
        }

        // Android 13 and later call this form, which passes the value directly.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            events.onDataReceived(value)
        }
    }

    /**
     * Scans for up to [timeoutMs] for a device advertising [name]; null if none.
     */
    suspend fun scan(adapter: BluetoothAdapter, name: String, timeoutMs: Long): Found? {
        // When no scanner is available, null is returned without scanning.
        val scanner = adapter.bluetoothLeScanner ?: return null
        val found = CompletableDeferred<Found>()
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // The name is taken from the advertisement, or else from the device's cached name.
                // The match is exact and case-sensitive.
                val deviceName = result.scanRecord?.deviceName ?: result.device.name
                if (name == deviceName) {
                    // Only the first match counts, because later complete calls are ignored.
                    found.complete(Found(result.device, result.scanRecord?.bytes))
                }
            }
        }
        // A null filter list passes every advertisement to the callback.
        scanner.startScan(null, ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback)
        try {
            return withTimeoutOrNull(timeoutMs) { found.await() }
        } finally {
            // The scan is stopped on a match, on timeout and on cancellation.
            scanner.stopScan(callback)
        }
    }

    suspend fun connect(context: Context, device: BluetoothDevice, timeoutMs: Long): Boolean {
        // Closing first keeps at most one GATT connection open.
        close()
        val wait = CompletableDeferred<Boolean>()
        connectWait = wait
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        // A timeout or any state other than connected gives false.
        return withTimeoutOrNull(timeoutMs) { wait.await() } ?: false
    }

    /**
     * Discovers the services; false when [service] is not among them.
     */
    suspend fun discover(service: String, timeoutMs: Long): Boolean {
        val current = gatt ?: return false
        val wait = CompletableDeferred<Boolean>()
        servicesWait = wait
        // If discovery cannot be started, false is returned without waiting.
        if (!current.discoverServices()) return false
        if (withTimeoutOrNull(timeoutMs) { wait.await() } != true) return false
        // Discovery succeeds only when it finishes and the service is among the services found.
        return current.getService(UUID.fromString(service)) != null
    }

    /**
     * Takes the write and notify characteristics of [service] and turns notifications on.
     */
    fun openCharacteristics(service: String, write: String, notify: String): Boolean {
        val current = gatt ?: return false
        val gattService = current.getService(UUID.fromString(service)) ?: return false
        val writeChar = gattService.getCharacteristic(UUID.fromString(write)) ?: return false
        val notifyChar = gattService.getCharacteristic(UUID.fromString(notify)) ?: return false
        // This enables notifications locally. The descriptor write below enables them on the peer,
        // and a missing descriptor is skipped.
        if (!current.setCharacteristicNotification(notifyChar, true)) return false
        notifyChar.getDescriptor(CLIENT_CONFIG)?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                current.writeDescriptor(it, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            } else {
                @Suppress("DEPRECATION")
                it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                @Suppress("DEPRECATION")
                current.writeDescriptor(it)
            }
        }
        // The write characteristic is stored only after both characteristics are found and
        // notifications are set.
        writeCharacteristic = writeChar
        return true
    }

    suspend fun requestMtu(mtu: Int, timeoutMs: Long): Boolean {
        val current = gatt ?: return false
        val wait = CompletableDeferred<Boolean>()
        mtuWait = wait
        // If the MTU request cannot be sent, false is returned without waiting.
        if (!current.requestMtu(mtu)) return false
        return withTimeoutOrNull(timeoutMs) { wait.await() } ?: false
    }

    /**
     * Starts a write; false when it could not be started.
     */
    fun write(data: ByteArray?): Boolean {
        val current = gatt ?: return false
        val characteristic = writeCharacteristic ?: return false
        if (data == null) return false
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The Android 13 API returns a status code, while the older call below returns a
            // boolean.
            current.writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothGatt.GATT_SUCCESS
        } else {
            @Suppress("DEPRECATION")
            characteristic.value = data
            @Suppress("DEPRECATION")
            current.writeCharacteristic(characteristic)
        }
    }

    fun close() {
        // Once gatt is null, a second call does nothing.
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        writeCharacteristic = null
    }

    companion object {
        /**
         * This is the standard client characteristic configuration descriptor; writing
         * ENABLE_NOTIFICATION_VALUE to it turns notifications on.
         */
        private val CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
