/*
 * Receives an integer result code from AP initialization or configuration.
 */
package com.draradex.apconfig

interface APConfigurationResultCallback {
    fun onResult(code: Int)
}
