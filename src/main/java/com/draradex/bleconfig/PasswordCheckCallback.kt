/*
 * Waits for the device's reply to a password check over BLE and hands the verdict to a suspended
 * caller. Connection changes update the configurator's ready flag, status and bleConnected, and
 * resume with false whenever the link is not ready. A raw "+ok=psd error" reply marks a wrong
 * password. Otherwise the packet is decrypted, and any +ok or +error inside it marks the check as
 * passed. Either verdict sets result, leaves its code in statusRef and resumes the caller with
 * true.
 */
package com.draradex.bleconfig

import android.bluetooth.BluetoothProfile
import com.draradex.bleconfig.constant.ResultCode
import java.nio.charset.StandardCharsets
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class PasswordCheckCallback(private val statusRef: Ref.IntRef, private val result: Ref.ObjectRef<Boolean?>,
                            private val sn: String, private val configurator: BleConfigurator,
                            private val password: String, private val continuation: CancellableContinuation<Boolean?>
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
        if (connectionStatus == BluetoothProfile.STATE_CONNECTED) {
            setReady(configurator, true)
        } else {
            setStatus(configurator, ResultCode.BLE_CODE_TYPE_DISCONNECTED)
            statusRef.element = ResultCode.BLE_CODE_TYPE_DISCONNECTED
            configurator.bleConnected = false
        }
        if (!isReady(configurator)) {
            continuation.resume(false, null)
        }
    }

    override fun onDataReceived(receivePacket: ByteArray?) {
        val logger = AppLog.getLogger()
        logger.log("receive original data ${HexUtils.toHexString(receivePacket, " ")}", null)
        if (receivePacket != null && receivePacket.isNotEmpty()) {
            val message = String(receivePacket, StandardCharsets.UTF_8)
            // Matched on the raw bytes before any decryption, ignoring case.
            if (message.contains("+ok=psd error", true)) {
                logger.log("check device password error", 0)
                statusRef.element = ResultCode.BLE_DEVICE_PASSWORD_ERROR
                result.element = true
            } else {
                val decoded = BleCipher.decodeData(
                    receivePacket,
                    sn,
                    if (usesPasswordKey(configurator)) password else "",
                    configurator.encrypted
                )
                if (decoded != null && decoded.isNotEmpty()) {
                    val plain = String(decoded, StandardCharsets.UTF_8)
                    // A decrypted +error also counts as passed, because only the raw
                    // wrong-password reply maps to BLE_DEVICE_PASSWORD_ERROR.
                    if (plain.contains("+ok", true) || plain.contains("+error", true)) {
                        logger.log("check device password success", 0)
                        statusRef.element = ResultCode.BLE_CODE_COMMON_OK
                        result.element = true
                    }
                }
            }
        }
        // This check runs after every packet, empty or not, and a packet that matches nothing
        // leaves result as it was.
        if (result.element == true && continuation.isActive) {
            continuation.resume(true, null)
        }
    }

    /**
     * Write results are only logged.
     */
    override fun onWriteResult(command: ByteArray, success: Boolean) {
        AppLog.getLogger().log("send check command result: $success", 0)
    }
}
