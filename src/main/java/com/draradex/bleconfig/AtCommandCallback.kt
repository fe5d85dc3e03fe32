/*
 * Turns BLE events during an AT command exchange into a result for a suspended caller. The caller
 * supplies shared Ref holders and a CancellableContinuation. onDataReceived decodes each
 * notification with the device sn, classifies the text and writes a ResultCode into resultCode,
 * then resumes the continuation with true once successRef marks a final reply. onConnectionStatus
 * resumes it with false when the link is not ready, and onCommandSent stamps the configurator with
 * the send time. The Boolean only says that a final reply arrived, and resultCode tells which
 * reply it was.
 */
package com.draradex.bleconfig

import android.bluetooth.BluetoothProfile
import com.draradex.bleconfig.constant.ResultCode

import java.nio.charset.StandardCharsets

import kotlinx.coroutines.CancellableContinuation

import kotlin.jvm.internal.Ref

/**
 * 配网接收消息回调
 */
class AtCommandCallback(
    private val configurator: BleConfigurator,
    private val sn: String,
    private val authPrefix: String,
    private val exactMatch: Boolean?,
    private val resultCode: Ref.IntRef,
    private val successRef: Ref.ObjectRef<Boolean>,
    private val continuation: CancellableContinuation<Boolean>
) : BLEGattCallback() {
    /**
     * Every status other than connected, including connecting, stores -1008 in resultCode and
     * clears bleConnected. BleConfigurator clears ready then, so a drop ends the wait with false.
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
        // A connected status sets ready, so the check below skips the resume and the wait goes on
        // for a reply.
        if (status != BluetoothProfile.STATE_CONNECTED) {
            configurator.setStatus(ResultCode.BLE_CODE_TYPE_DISCONNECTED)
            resultCode.element = ResultCode.BLE_CODE_TYPE_DISCONNECTED
            configurator.bleConnected = false
        } else {
            configurator.ready = true
        }
        if (!configurator.ready) {
            continuation.resume(false, null)
        }
    }

    override fun onCommandSent(data: ByteArray?, ok: Boolean) {
        AppLog.logChannel.logger().log("send at command result: $ok", 0)
        // The send time is recorded even when ok is false. The continuation is not touched here,
        // so the wait lasts until a reply or a drop.
        configurator.setTimestamp(TimeUtil.now())
    }

    override fun onDataReceived(data: ByteArray?) {
        AppLog.logChannel.logger().log("receive original data ${HexUtils.toHexString(data, " ")}", null)
        // The auth prefix takes part in decoding only when usesPasswordKey() is true. Otherwise an empty
        // string is passed.
        val decoded = BleCipher.decodeData(
            data,
            sn,
            if (configurator.usesPasswordKey()) authPrefix else "",
            configurator.encrypted
        )
        // A null or empty decode result is dropped without a parse message, which leaves the wait
        // open.
        if (decoded != null && decoded.isNotEmpty()) {
            val text = String(decoded, StandardCharsets.UTF_8)
            val msg: String = when {
                // exactMatch true compares the whole decoded text, ignoring case, while false or
                // null falls to the substring rules below; for example "+ok=Connected\r\n" fails
                // here but matches the contains branch.
                exactMatch == true -> when {
                    text.equals("+ok=Connected", ignoreCase = true) -> {
                        resultCode.element = ResultCode.BLE_CODE_COMMON_OK
                        successRef.element = true
                        "parse receive data: connected"
                    }

                    text.equals("+ok=Connecting", ignoreCase = true) -> {
                        // Connecting is an interim reply: successRef is set to false, so the
                        // continuation is not resumed and a later notification must settle the
                        // result.
                        resultCode.element = ResultCode.BLE_CODE_TYPE_CONNECTING
                        successRef.element = false
                        "parse receive data: connecting"
                    }

                    text.equals("ssid error", ignoreCase = true) -> {
                        // Error replies also set successRef because they end the exchange, and
                        // resultCode carries which error it was.
                        resultCode.element = ResultCode.BLE_CODE_TYPE_SSID_ERROR
                        successRef.element = true
                        "parse receive data: ssid error"
                    }

                    text.equals("pass error", ignoreCase = true) -> {
                        resultCode.element = ResultCode.BLE_CODE_TYPE_PASSWORD_ERROR
                        successRef.element = true
                        "parse receive data: pass error"
                    }

                    text.equals("+ok=error", ignoreCase = true) -> {
                        resultCode.element = ResultCode.BLE_CODE_TYPE_OTHER_ERROR
                        successRef.element = true
                        "parse receive data: error"
                    }

                    else -> "parse receive data: $text, original data: ${HexUtils.toHexString(decoded, " ")}"
                }

                else -> when {
                    // Checks run in order and the first hit wins, so a reply containing both
                    // "+ok=Connected" and "ssid error" counts as connected.
                    text.contains("+ok=Connected", ignoreCase = true) -> {
                        resultCode.element = ResultCode.BLE_CODE_COMMON_OK
                        successRef.element = true
                        "parse receive data: connected"
                    }

                    text.contains("+ok=Connecting", ignoreCase = true) -> {
                        resultCode.element = ResultCode.BLE_CODE_TYPE_CONNECTING
                        successRef.element = false
                        "parse receive data: connecting"
                    }

                    text.contains("ssid error", ignoreCase = true) -> {
                        resultCode.element = ResultCode.BLE_CODE_TYPE_SSID_ERROR
                        successRef.element = true
                        "parse receive data: ssid error"
                    }

                    text.contains("pass error", ignoreCase = true) -> {
                        resultCode.element = ResultCode.BLE_CODE_TYPE_PASSWORD_ERROR
                        successRef.element = true
                        "parse receive data: pass error"
                    }

                    text.contains("+ok=error", ignoreCase = true) -> {
                        resultCode.element = ResultCode.BLE_CODE_TYPE_OTHER_ERROR
                        successRef.element = true
                        "parse receive data: error"
                    }

                    else -> "parse receive data: $text, original data: ${HexUtils.toHexString(decoded, " ")}"
                }
            }

            AppLog.logChannel.logger().log(msg, 0)
            // true here means a final reply, whether success or an error, and both are resumed
            // with true.
            if (successRef.element == true) {
                continuation.resume(true, null)
            }
        }
    }
}
