package com.draradex.bleconfig

/**
 * GATT events of the logger link, as BleConfigurator forwards them to the callback of the
 * command that waits. Every event is a no-op unless overridden.
 */
open class BLEGattCallback {
    /** [status] is a BluetoothProfile state: 0 disconnected, 1 connecting, 2 connected. */
    open fun onConnectionStatus(status: Int) {}

    /** A write finished; called together with [onWriteResult]. */
    open fun onCommandSent(data: ByteArray?, ok: Boolean) {}

    /** A notification of the logger arrived. */
    open fun onDataReceived(data: ByteArray?) {}

    /** A write finished; called together with [onCommandSent]. */
    open fun onWriteResult(command: ByteArray, success: Boolean) {}
}
