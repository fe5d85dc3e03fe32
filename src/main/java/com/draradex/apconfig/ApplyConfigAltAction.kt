/*
 * Builds a result from the target and parameter value through the manager, then dispatches it.
 */
package com.draradex.apconfig

private class ApplyConfigAltAction(
        private val manager: APConfigManager,
        private val target: ConfigTarget?,
        private val param: ConfigParam,
) {
    fun run() = manager.dispatchResult(manager.buildResult(target, param.value))
}
