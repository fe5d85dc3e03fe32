/*
 * Holds the callback that reports a configuration run's single outcome.
 */
package com.draradex.bleconfig

/**
 * Delivers one result code of the BLE configuration (see constant.ResultCode).
 */
interface BLEConfigurationResultCallback {
    fun onResult(code: Int)
}
