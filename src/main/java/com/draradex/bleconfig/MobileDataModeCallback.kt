/*
 * Handles BLE events while a command that switches the device between mobile-data mode and
 * Wi-Fi-only mode is pending, and turns them into the result of a suspended caller. Connection
 * changes update the configurator's ready flag, status and bleConnected, and resume the
 * continuation with false whenever the link is not ready. Each notification is decrypted with the
 * serial number, and with the password too when usesPasswordKey says so. A +ok or +err reply sets
 * the shared success and result refs and resumes with true, while writes are only logged.
 */
package com.draradex.bleconfig

import android.bluetooth.BluetoothProfile
import android.text.TextUtils
import android.util.Log
import com.draradex.bleconfig.constant.ResultCode
import java.nio.charset.StandardCharsets
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * success holds whether the device accepted the mode and result whether any verdict has arrived,
 * so a refusal has result true and success false; statusRef receives the disconnect code when the
 * link drops.
 */
class MobileDataModeCallback(private val useMobileData: Boolean, private val sn: String,
                             private val configurator: BleConfigurator, private val password: String,
                             private val expectSuccess: Boolean?, private val success: Ref.BooleanRef,
                             private val result: Ref.ObjectRef<Boolean?>, private val continuation: CancellableContinuation<Boolean?>,
                             private val statusRef: Ref.IntRef
) : BLEGattCallback() {

    override fun onConnectionStatus(connectionStatus: Int) {
        // 0 = disconnected, 1 = connecting, 2 = connected
        val statusText = when (connectionStatus) {
            BluetoothProfile.STATE_CONNECTED -> "connected"
            BluetoothProfile.STATE_CONNECTING -> "connecting"
            BluetoothProfile.STATE_DISCONNECTED -> "disconnected"
            else -> "other"
        }
        AppLog.getLogger().log("ble connect status is $statusText", 0)
        // Every state other than connected, including connecting, is handled as a drop.
        if (connectionStatus == BluetoothProfile.STATE_CONNECTED) {
            setReady(configurator, true)
        } else {
            setStatus(configurator, ResultCode.BLE_CODE_TYPE_DISCONNECTED)
            statusRef.element = ResultCode.BLE_CODE_TYPE_DISCONNECTED
            configurator.bleConnected = false
        }
        // Resumes with false whenever isReady reports false after the update above, whatever state
        // arrived.
        if (!isReady(configurator)) {
            continuation.resume(false, null)
        }
    }

    override fun onDataReceived(receivePacket: ByteArray?) {
        val logger = AppLog.getLogger()
        logger.log("receive original data ${HexUtils.toHexString(receivePacket, " ")}", null)
        // The password is part of the key only when usesPasswordKey holds, and otherwise an empty
        // string is passed; encrypted selects how the packet is decoded.
        val decoded = BleCipher.decodeData(
            receivePacket,
            sn,
            if (usesPasswordKey(configurator)) password else "",
            configurator.encrypted
        )
        // A null or empty decode is dropped: only the raw hex is logged, and the continuation
        // stays pending.
        if (decoded != null && decoded.isNotEmpty()) {
            val message = String(decoded, StandardCharsets.UTF_8)
            val logText = when {
                // With expectSuccess true, the reply must equal +ok or start with +err (case ignored).
                // Otherwise a substring match is enough.
                expectSuccess == true -> when {
                    message.equals("+ok", true) -> {
                        val allowed = if (useMobileData) {
                            "use mobile data mode success"
                        } else "only wifi data mode success"
                        success.element = true
                        result.element = true
                        "parse receive data: $allowed"
                    }
                    message.startsWith("+err", true) -> {
                        val rejected = if (useMobileData) {
                            "use mobile data mode failed"
                        } else {
                            "only wifi data mode failed"
                        }
                        var text = "parse receive data: $rejected"
                        // Example: "+ERR=busy\r\n" leaves the detail "busy", so the log ends in
                        // "failed busy"; a bare "+err" logs no detail.
                        if (message.contains("+err=", true)) {
                            val detail = message.replace("+err=", "", true).replace("\r\n", "")
                            if (!TextUtils.isEmpty(detail)) {
                                text = "$text $detail"
                            }
                        }
                        success.element = false
                        result.element = true
                        text
                    }
                    else -> "parse receive data: $message, original data: ${HexUtils.toHexString(decoded, " ")}"
                }
                // Without strict matching, +ok is tested first, so a reply that holds both +ok and
                // +err counts as success.
                message.contains("+ok", true) -> {
                    val allowed = if (useMobileData) {
                        "use mobile data mode success"
                    } else "only wifi data mode success"
                    success.element = true
                    result.element = true
                    "parse receive data: $allowed"
                }
                message.contains("+err", true) -> {
                    val rejected = if (useMobileData) {
                        "use mobile data mode failed"
                    } else {
                        "only wifi data mode failed"
                    }
                    var text = "parse receive data: $rejected"
                    if (message.contains("+err=", true)) {
                        val detail = message.replace("+err=", "", true).replace("\r\n", "")
                        if (!TextUtils.isEmpty(detail)) {
                            text = "$text $detail"
                        }
                    }
                    success.element = false
                    result.element = true
                    text
                }
                else -> "parse receive data: $message, original data: ${HexUtils.toHexString(decoded, " ")}"
            }
            logger.log(logText, 0)
            // Only a recognised verdict resumes the caller, and isActive stops a second resume or
            // a resume after cancellation.
            if (result.element == true && continuation.isActive) {
                continuation.resume(true, null)
            }
        }
    }

    /**
     * Write outcomes go to logcat and to the app log only, and they never resume the continuation.
     */
    override fun onWriteResult(command: ByteArray, success: Boolean) {
        val header = if (useMobileData) {
            "启用移动数据增强模式指令写入："
        } else {
            "仅WIFI数据模式指令写入："
        }
        Log.e("BLE Config", "$header$success")
        AppLog.getLogger().log(
            if (useMobileData) {
                "send use mobile data mode command result: $success"
            } else "send only wifi data mode command result: $success",
            0
        )
    }
}
