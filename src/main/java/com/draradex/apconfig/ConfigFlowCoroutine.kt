/*
 * Runs one device Wi-Fi configuration attempt by trying the enabled methods in order: CSA, then
 * HTTP with fixed credentials, then single or LPT_LPB. The outcome blocks are called on
 * Dispatchers.Main, and cleanup runs in finally on every path, including early returns.
 * Cancellation ends the flow silently, while any other exception is logged and reported through
 * the error block.
 */
package com.draradex.apconfig

import com.draradex.apconfig.constant.ConfigMethodType
import com.draradex.apconfig.constant.EncryptionWayType
import com.draradex.apconfig.constant.ProgressCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Main config flow: tries CSA first, then HTTP, then single / LPT_LPB configuration.
 * Cleanup always runs when the flow ends.
 */
internal suspend fun APConfigManager.configFlow(
    wifiName: String, wifiPassword: String, deviceSn: String, encryptionWayType: EncryptionWayType
) {
    try {
        updateStep(ProgressCode.CONFIG)
        prepare()
        delay(1000L)
        // Stays 0 when CSA is disabled, so the flow falls through to HTTP. Any result other than 1
        // or -1 also falls through.
        var csaSuccess = 0
        if (isMethodEnabled(ConfigMethodType.CSA.key)) {
            StatisticsReporter.instance.report("csa")
            clearState(); delay(1000L); running = true
            csaSuccess = applyConfig(wifiName, wifiPassword, deviceSn, encryptionWayType)
        }
        if (csaSuccess == 1) { withContext(Dispatchers.Main) { ConfigOnSuccessBlock(this@configFlow) }; return }
        if (csaSuccess == -1) { withContext(Dispatchers.Main) { ConfigOnFailBlock(this@configFlow) }; return }

        // Because of the short-circuit &&, configViaHttp runs only when HTTP is enabled.
        val httpSuccess = isMethodEnabled(ConfigMethodType.HTTP.key) &&
            configViaHttp("admin", "admin", wifiName, wifiPassword, deviceSn, encryptionWayType)
        if (httpSuccess) { updateStep(ProgressCode.VERIFY); delay(200L); awaitConnection(1000); return }

        if (isMethodEnabled(ConfigMethodType.Single.key) || isMethodEnabled(ConfigMethodType.LPT_LPB.key)) {
            // When isReady is false for the current network and link flags, the fallback block
            // runs instead of single configuration.
            if (!ConfigStateHolder.isReady(onLoggerNetwork, linkOpen)) {
                withContext(Dispatchers.Main) { SingleConfigFallbackBlock(this@configFlow) }; return
            }
            StatisticsReporter.instance.report("single")
            // State is cleared only when not stopped, but running is set either way.
            if (!isStopped) { clearState(); delay(1000L) }
            running = true
            configSingle(wifiName, wifiPassword, deviceSn, encryptionWayType)
        } else {
            withContext(Dispatchers.Main) { NoConfigMethodBlock(this@configFlow) }
        }
    } catch (e: Exception) {
        // Cancellation skips logging and the error block, but finally still runs cleanup.
        if (e is CancellationException) return
        e.printStackTrace()
        ApDebugLogger.instance.addMessage("config failed: $e", 0)
        withContext(Dispatchers.Main) { ConfigErrorBlock(this@configFlow) }
    } finally { cleanup() }
}
