/*
 * Has the manager build a result from the target and parameter value, then dispatches it.
 */
package com.draradex.apconfig

private class ApplyConfigAction(
        private val manager: APConfigManager,
        private val target: ConfigTarget?,
        private val param: ConfigParam,
) {
    fun run() = manager.dispatchResult(manager.buildResult(target, param.value))
}
