/*
 * Suspending wrapper that calls the manager's applyConfig with all four arguments null.
 */
package com.draradex.apconfig

private class ConfigApplyContinuation(private val manager: APConfigManager) {
    suspend fun invokeSuspend() = manager.applyConfig(
            null, null, null,
            null
    )
}
