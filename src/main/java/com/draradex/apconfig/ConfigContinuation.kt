/*
 * Suspending wrapper that calls the manager's sendConfig with all four arguments null.
 */
package com.draradex.apconfig

private class ConfigContinuation(private val manager: APConfigManager) {
    suspend fun invokeSuspend() = manager.sendConfig(null, null, null, null)
}
