/*
 * Sends a plain data-mode command on the IO dispatcher. It encodes the text with BleCipher and
 * stores the yes/no outcome of sendDataMode in result. A reply counts as success when it contains
 * "+ok" and as failure when it contains "+err", in either case.
 */
package com.draradex.bleconfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.jvm.internal.Ref

internal suspend fun BleConfigurator.runDataModeCommand(
    result: Ref.BooleanRef,
    waitForAck: Boolean,
    sn: String,
    authPrefix: String,
    data: String,
) {
    // Encoding and the exchange run on the IO dispatcher. waitForAck is passed straight through as
    // the first argument of sendDataMode.
    result.element = withContext(Dispatchers.IO) {
        // The authPrefix becomes the key only when the logger uses password keys; otherwise the
        // key is "".
        val cmdData = BleCipher.encodeData(
            data, sn, if (usesPasswordKey()) authPrefix else "", encrypted
        )
        val expected: Boolean? = false
        // Both letter cases are listed for each prefix, and expected is fixed to false.
        val success: Array<out String> = arrayOf("+ok", "+OK")
        val error: Array<out String> = arrayOf("+err", "+ERR")
        sendDataMode(waitForAck, sn, authPrefix, cmdData, expected, success, error)
    }
}
