/*
 * Scans for Bluetooth LE devices whose advertisement carries a "fog" marker, and reports each new
 * address once to the listener. The scan callback decodes pk and name from the advertisement and
 * records the device in a map keyed by address. scan starts scanning and, for a positive duration,
 * a timer thread that later moves to the main thread, stops the scan unless a newer session began,
 * and passes the map to onScanEnd. Both stopScan and each timed scan bump the shared session
 * counter.
 */
package com.calsaria.daltelix.module.netconfig.mxchip

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.ActivityCompat
import com.facebook.react.bridge.Callback
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicInteger

open class ScanHelper(val context: Context, val mOnScanListener: OnScanListener) {
    private val bluetoothAdapter: BluetoothAdapter
    /**
     * Timer threads compare against this counter to tell whether a newer timed scan or stopScan
     * happened since they started.
     */
    protected var scanSessionId: AtomicInteger = AtomicInteger()
    /**
     * The map keeps insertion order and is never cleared here, so an address found in an earlier
     * scan is not reported again.
     */
    private var map: MutableMap<String, ScanDevice> = LinkedHashMap()
    private var mainHandler: Handler? = null

    init {
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
    }

    private val mLeScanCallback: BluetoothAdapter.LeScanCallback =
        BluetoothAdapter.LeScanCallback { device: BluetoothDevice, i: Int, bytes: ByteArray ->
            val uuids = device.uuids
            if (uuids != null) {
                for (parcelUuid in uuids) {
                    Log.e("===mLeScanCallback", parcelUuid.toString())
                }
            } else {
                Log.e("===mLeScanCallback", "uuid null")
            }
            // fogParser also requires at least 28 bytes, so indexes 15..22 below are in range.
            if (fogParser(bytes)) {
                // Bytes 15..18 of the advertisement hold the product key, 19..22 the device name
                val pk = String.format(
                    "%02x%02x%02x%02x", bytes[15],
                    bytes[16], bytes[17], bytes[18]
                )
                // Each signed byte prints as two lowercase hex digits, so bytes 0x0A, 0xFF, 0x01,
                // 0x20 give "0aff0120"; pk above is built the same way.
                val name = String.format(
                    "%02x%02x%02x%02x", bytes[19],
                    bytes[20], bytes[21], bytes[22]
                )
                if (!map.containsKey(device.address)) {
                    val scanDevice = ScanDevice(name, pk, device)
                    map[device.address] = scanDevice
                    mOnScanListener.onDeviceFound(scanDevice)
                }
            }
        }

    fun stopScan(callback: Callback) {
        scanSessionId.incrementAndGet()
        bluetoothAdapter.stopLeScan(mLeScanCallback)
        callback.invoke()
    }

    // Accepts only advertisements carrying the "fog" marker at bytes 25..27
    private fun fogParser(scanRecordBytes: ByteArray): Boolean {
        return (scanRecordBytes.size >= 28 &&
                scanRecordBytes[25].toInt().toChar() == 'f' &&
                scanRecordBytes[26].toInt().toChar() == 'o' &&
                scanRecordBytes[27].toInt().toChar() == 'g')
    }

    fun scan(scanSeconds: Int) {
        // BLUETOOTH_SCAN exists from Android 12 (S); below it is never granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) !=
            PackageManager.PERMISSION_GRANTED) {
            // Returns silently: no scan starts and the listener hears nothing.
            return
        }
        bluetoothAdapter.startLeScan(mLeScanCallback)
        // A value of zero or less leaves scanning on until stopScan.
        if (scanSeconds > 0) {
            object : Thread() {
                /**
                 * The session is taken when the thread is created. For example, this timer gets
                 * session 3, then stopScan makes it 4, so this timer won't stop a later scan.
                 */
                private val currentScanSession = scanSessionId.incrementAndGet()
                override fun run() {
                    try {
                        sleep((scanSeconds * 1000).toLong())
                    } catch (e: InterruptedException) {
                        // ignore
                    }
                    runOnMainThread {
                        if (scanSessionId.get() == currentScanSession && bluetoothAdapter.state == BluetoothAdapter.STATE_ON) {
                            bluetoothAdapter.stopLeScan(mLeScanCallback)
                        }
                        // This runs even when the stop was skipped, handing over every device
                        // collected so far.
                        mOnScanListener.onScanEnd(map)
                    }
                }
            }.start()
        }
    }

    /**
     * Creates the main-looper handler on first use and posts the work to it.
     */
    fun runOnMainThread(run: Runnable) {
        if (mainHandler == null) {
            mainHandler = Handler(Looper.getMainLooper())
        }
        mainHandler!!.post(run)
    }

    interface OnScanListener {
        fun onDeviceFound(scanDevice: ScanDevice?)
        fun onScanEnd(list: Map<String, ScanDevice>)
    }
}
