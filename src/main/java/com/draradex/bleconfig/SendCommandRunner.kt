/*
 * Encodes a command string for device sn and runs one send-and-reply exchange on the IO
 * dispatcher, storing the Boolean outcome in result.
 */
package com.draradex.bleconfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.jvm.internal.Ref

internal suspend fun BleConfigurator.runSendCommand(
    result: Ref.BooleanRef,
    sn: String,
    authPrefix: String,
    data: String,
) {
    result.element = withContext(Dispatchers.IO) {
        val cmdData = BleCipher.encodeData(
            data, sn, if (usesPasswordKey()) authPrefix else "", encrypted
        )
        val expected: Boolean? = false
        val success: Array<out String> = arrayOf("+ok", "+OK")
        val error: Array<out String> = arrayOf("+err", "+ERR")
        sendAndAwaitResponse(sn, authPrefix, cmdData, expected, success, error)
    }
}
