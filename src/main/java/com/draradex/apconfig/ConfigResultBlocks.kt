/*
 * Each function maps one way a run can end to its ResultCode and hands it to the manager's finish.
 * finish clears running and reports the code only while exit has not been called.
 */
package com.draradex.apconfig

import com.draradex.apconfig.constant.ResultCode

/**
 * The ends of a configuration flow, each reporting its code once (on the main thread).
 */
internal fun ConfigOnSuccessBlock(manager: APConfigManager) = manager.finish(ResultCode.AP_WIFI_OK)

internal fun ConfigOnFailBlock(manager: APConfigManager) = manager.finish(ResultCode.AP_CSA_CONFIG_ERROR)

internal fun SingleConfigFallbackBlock(manager: APConfigManager) = manager.finish(ResultCode.AP_SINGLE_CONFIG_ERROR)

internal fun NoConfigMethodBlock(manager: APConfigManager) = manager.finish(ResultCode.AP_NO_CONFIG_METHOD)

internal fun ConfigErrorBlock(manager: APConfigManager) = manager.finish(ResultCode.AP_COMMAND_ERROR)
