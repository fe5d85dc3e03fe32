package com.draradex.bleconfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.jvm.internal.Ref

internal suspend fun BleConfigurator.runAuthCommand(
    result: Ref.BooleanRef,
    authData: Boolean,
    sn: String,
    authPrefix: String,
    data: String,
) {
    // Encoding and the exchange run on the IO dispatcher. authData is passed straight through as
    // the first argument of sendDataMode.
    result.element = withContext(Dispatchers.IO) {
        val cmdData = BleCipher.encodeData(
            data, sn, if (usesPasswordKey()) authPrefix else "", encrypted
        )
        val expected: Boolean? = false
        // Both letter cases are listed for each prefix, and expected is fixed to false.
        val success: Array<out String> = arrayOf("+ok", "+OK")
        val error: Array<out String> = arrayOf("+err", "+ERR")
        sendDataMode(authData, sn, authPrefix, cmdData, expected, success, error)
    }
}
