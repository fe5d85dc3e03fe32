package com.draradex.apconfig

import com.draradex.apconfig.constant.EncryptionWayType
import kotlin.jvm.internal.Ref

/**
 * Checks the web config, sends the config info and restarts the device,
 * stopping at the first step that does not succeed.
 */
internal suspend fun APConfigManager.webConfigCheck(
    ref: Ref.ObjectRef<ApConfigResult?>,
    firstArg: String, secondArg: String, thirdArg: String?, fourthArg: String, encryptionWayType: EncryptionWayType
) {
    // ref always holds the latest step's result, so the caller sees the result of the step that
    // stopped the chain.
    ref.element = checkWebConfig(firstArg)
    if (ref.element?.status == true) {
        ApDebugLogger.instance.logReceiveResult("check web config success", null)
        // thirdArg must be non-null here, otherwise this throws.
        ref.element = sendWebConfig(secondArg, thirdArg!!, fourthArg, encryptionWayType)
        if (ref.element?.status == true) {
            ApDebugLogger.instance.logReceiveResult("send web config info success", null)
            updateStep(4); ref.element = restartDevice(secondArg)
            if (ref.element?.status == true) { updateStep(5); ApDebugLogger.instance.logReceiveResult("send web config restart device success", null) }
        }
    }
}
