/*
 * Encrypts a command payload for the device, sends it through the configurator and stores the
 * returned result code in the shared status reference.
 */
package com.draradex.bleconfig

import com.draradex.bleconfig.constant.ResultCode
import kotlin.jvm.internal.Ref

class WriteCommandCoroutine(private val configurator: BleConfigurator,
                            private val sn: String, private val password: String,
                            private val payload: String, private val statusRef: Ref.IntRef
) {
    suspend fun run() {
        val encoded = BleCipher.encodeData(
            payload,
            sn,
            if (usesPasswordKey(configurator)) password else "",
            configurator.encrypted
        )
        val result = configurator.sendAndCheckResult(sn, password, encoded)
        // A generic error from sendAndCheckResult is reported as a wrong device password, and
        // every other code passes through unchanged.
        statusRef.element = when (result) {
            ResultCode.BLE_CODE_COMMON_ERROR -> ResultCode.BLE_DEVICE_PASSWORD_ERROR
            else -> result
        }
    }
}
