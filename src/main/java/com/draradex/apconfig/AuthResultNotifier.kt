/*
 * Reports 1001 when the manager's auth succeeded, else -1000; a null callback gets nothing.
 */
package com.draradex.apconfig

internal class AuthResultNotifier(
        private val callback: APConfigurationResultCallback?,
        private val manager: APConfigManager,
) {
    fun run() = callback?.onResult(if (manager.isAuthDone) 1001 else -1000)
}
