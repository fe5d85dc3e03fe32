/*
 * Suspending wrapper that calls the manager's authorize with all four arguments null.
 */
package com.draradex.apconfig

private class AuthContinuation(private val manager: APConfigManager) {
    suspend fun invokeSuspend() = manager.authorize(null, null, null, null)
}
