package com.draradex.apconfig

import com.draradex.apconfig.constant.EncryptionWayType
import com.draradex.apconfig.constant.ProgressCode
import kotlin.jvm.internal.Ref

/**
 * Checks the web config, sends the config info and restarts the device,
 * stopping at the first step that does not succeed.
 */
internal suspend fun APConfigManager.webConfigCheck(
    ref: Ref.ObjectRef<ApConfigResult?>,
    checkAuthorization: String, authorization: String, ssid: String?, password: String, encryptionWayType: EncryptionWayType
) {
    // ref always holds the latest step's result, so the caller sees the result of the step that
    // stopped the chain.
    ref.element = checkWebConfig(checkAuthorization)
    if (ref.element?.status == true) {
        ApDebugLogger.instance.logReceiveResult("check web config success", null)
        // ssid must be non-null here, otherwise this throws.
        ref.element = sendWebConfig(authorization, ssid!!, password, encryptionWayType)
        if (ref.element?.status == true) {
            ApDebugLogger.instance.logReceiveResult("send web config info success", null)
            updateStep(ProgressCode.RESTART); ref.element = restartDevice(authorization)
            if (ref.element?.status == true) { updateStep(ProgressCode.VERIFY); ApDebugLogger.instance.logReceiveResult("send web config restart device success", null) }
        }
    }
}
