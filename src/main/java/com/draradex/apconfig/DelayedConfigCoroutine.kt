package com.draradex.apconfig

/**
 * Sets the current configuration step.
 */
internal fun APConfigManager.delayedConfig(step: Int) { this.step = step }
