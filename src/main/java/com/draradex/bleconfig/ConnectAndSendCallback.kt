/*
 * Waits for one command exchange on the link and resumes a suspended caller with its outcome. When
 * waitForAck is false, a successful write alone completes the wait with true. Otherwise
 * onDataReceived reads the raw reply as UTF-8, lets the configurator judge it against the expected
 * result and prefix lists, stores the verdict in resultRef and resumes with it. A connection drop
 * resumes with false.
 */
package com.draradex.bleconfig

import android.bluetooth.BluetoothProfile
import com.draradex.bleconfig.constant.ResultCode

import java.nio.charset.StandardCharsets

import kotlinx.coroutines.CancellableContinuation

import kotlin.jvm.internal.Ref

/**
 * 设备数据返回回调
 */
internal class ConnectAndSendCallback(
    private val waitForAck: Boolean,
    private val continuation: CancellableContinuation<Boolean>,
    private val resultRef: Ref.ObjectRef<Boolean>,
    private val configurator: BleConfigurator,
    private val expectedResult: Boolean?,
    private val successPrefixes: Array<out String>,
    private val errorPrefixes: Array<out String>,
) :
    BLEGattCallback() {
    /**
     * Every status other than connected, including connecting, records -1008 and clears
     * bleConnected. BleConfigurator clears ready on such a status, so a drop ends the wait with
     * false.
     */
    override fun onConnectionStatus(status: Int) {
        AppLog.logChannel.logger()
            .log(
                "ble connect status is " + when (status) {
                    BluetoothProfile.STATE_DISCONNECTED -> "disconnected"
                    BluetoothProfile.STATE_CONNECTING -> "connecting"
                    BluetoothProfile.STATE_CONNECTED -> "connected"
                    else -> "other"
                },
                0
            )
        // No result code is stored here; only the configurator status records the drop.
        if (status != BluetoothProfile.STATE_CONNECTED) {
            configurator.setStatus(ResultCode.BLE_CODE_TYPE_DISCONNECTED)
            configurator.bleConnected = false
        } else {
            configurator.ready = true
        }
        if (!configurator.ready) {
            continuation.resume(false, null)
            return
        }
    }

    override fun onCommandSent(data: ByteArray?, ok: Boolean) {
        AppLog.logChannel.logger().log("send command result: $ok", 0)
        // A failed write does not resume, so the wait then ends only on a reply or a drop, and
        // isActive keeps a late callback from resuming a second time.
        if (!waitForAck && ok && continuation.isActive) {
            continuation.resume(true, null)
            return
        }
    }

    override fun onDataReceived(data: ByteArray?) {
        if (data != null && data.isNotEmpty()) {
            // Reply bytes are read as UTF-8 without BleCipher decoding, unlike the AT and auth
            // callbacks.
            val text = String(data, StandardCharsets.UTF_8)
            AppLog.logChannel.logger().log("receive data $text", null)
            resultRef.element = configurator.matchesResponse(
                text,
                expectedResult,
                successPrefixes,
                errorPrefixes,
            )
            // A null verdict from matchesResponse resumes with false.
            if (continuation.isActive) continuation.resume(resultRef.element == true, null)
            return
        }
    }
}
