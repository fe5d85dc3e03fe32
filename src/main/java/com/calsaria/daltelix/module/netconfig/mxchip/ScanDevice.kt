/*
 * Pairs a found Bluetooth device with its name and pk strings.
 */
package com.calsaria.daltelix.module.netconfig.mxchip

import android.bluetooth.BluetoothDevice

data class ScanDevice(
    val name: String,
    val pk: String,
    val device: BluetoothDevice
)
