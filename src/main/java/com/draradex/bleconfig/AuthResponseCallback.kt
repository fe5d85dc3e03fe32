/*
 * Waits for the device's reply to an authentication command and hands the outcome to a suspended
 * caller. onDataReceived decodes each notification and sets authResult to true for an ok reply or
 * false for an error reply. In both cases it sets successRef and resumes the continuation with
 * true, so the Boolean means a reply arrived while authResult holds the verdict.
 * onConnectionStatus records a drop in resultCode and resumes with false when the configurator is
 * not ready, and onCommandSent only logs.
 */
package com.draradex.bleconfig

import android.bluetooth.BluetoothProfile
import android.text.TextUtils
import com.draradex.bleconfig.constant.ResultCode

import java.nio.charset.StandardCharsets

import kotlinx.coroutines.CancellableContinuation

import kotlin.jvm.internal.Ref

/**
 * 配网接收消息回调
 */
class AuthResponseCallback(
    private val sn: String,
    private val configurator: BleConfigurator,
    private val prefix: String,
    private val exactMatch: Boolean?,
    private val authResult: Ref.BooleanRef,
    private val successRef: Ref.ObjectRef<Boolean>,
    private val continuation: CancellableContinuation<Boolean>,
    private val resultCode: Ref.IntRef
) : BLEGattCallback() {
    /**
     * Every status other than connected stores -1008 in resultCode and clears bleConnected.
     * BleConfigurator clears ready then, so a drop ends the wait with false.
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
        // A connected status sets ready, which keeps the following check from resuming.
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
        AppLog.logChannel.logger().log("send auth command result: $ok", 0)
    }

    override fun onDataReceived(data: ByteArray?) {
        AppLog.logChannel.logger().log("receive original data ${HexUtils.toHexString(data, " ")}", null)
        // The prefix takes part in decoding only when usesPasswordKey() is true.
        val decoded = BleCipher.decodeData(
            data,
            sn,
            if (configurator.usesPasswordKey()) prefix else "",
            configurator.encrypted
        )
        // Undecodable or empty data is ignored, so the caller keeps waiting.
        if (decoded != null && decoded.isNotEmpty()) {
            val text = String(decoded, StandardCharsets.UTF_8)
            val msg: String = when {
                // In exact mode an ok reply must be "+ok" as a whole, ignoring case, so a trailing
                // "\r\n" sends it to the unmatched log; an error reply only needs to start with
                // "+err".
                exactMatch == true -> when {
                    text.equals("+ok", ignoreCase = true) -> {
                        authResult.element = true
                        successRef.element = true
                        "parse receive data: auth success"
                    }

                    text.startsWith("+err", ignoreCase = true) -> {
                        val failMsg = if (text.contains("+err=", ignoreCase = true)) {
                            // Every "+err=" is removed, ignoring case, and then any "\r\n"; for
                            // example "+ERR=timeout\r\n" gives the detail "timeout", while a bare
                            // "+err=" leaves an empty detail and the plain message.
                            val detail = text.replace("+err=", "", ignoreCase = true).replace("\r\n", "")
                            if (!TextUtils.isEmpty(detail)) {
                                "parse receive data: auth failed $detail"
                            } else "parse receive data: auth failed"
                        } else "parse receive data: auth failed"
                        // A rejected login still ends the wait: successRef is true and the verdict
                        // travels in authResult.
                        authResult.element = false
                        successRef.element = true
                        failMsg
                    }

                    else -> "parse receive data: $text, original data: ${
                        HexUtils.toHexString(
                            decoded,
                            " "
                        )
                    }"
                }

                else -> when {
                    // The "+ok" test runs before "+err", so a reply containing both is taken as
                    // success, and longer forms such as "+ok=..." also match.
                    text.contains("+ok", ignoreCase = true) -> {
                        authResult.element = true
                        successRef.element = true
                        "parse receive data: auth success"
                    }

                    // Unlike the exact branch, "+err" may appear anywhere in the text.
                    text.contains("+err", ignoreCase = true) -> {
                        val failMsg = if (text.contains("+err=", ignoreCase = true)) {
                            val detail = text.replace("+err=", "", ignoreCase = true).replace("\r\n", "")
                            if (!TextUtils.isEmpty(detail)) {
                                "parse receive data: auth failed $detail"
                            } else "parse receive data: auth failed"
                        } else "parse receive data: auth failed"
                        authResult.element = false
                        successRef.element = true
                        failMsg
                    }

                    else -> "parse receive data: $text, original data: ${
                        HexUtils.toHexString(
                            decoded,
                            " "
                        )
                    }"
                }
            }

            AppLog.logChannel.logger().log(msg, 0)
            if (successRef.element == true) {
                continuation.resume(true, null)
            }
        }
    }
}
