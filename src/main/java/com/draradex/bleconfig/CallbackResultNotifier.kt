/*
 * Reports the outcome of isConnected on the configurator to the optional callback: 1001 when it
 * holds, otherwise -1000.
 */
package com.draradex.bleconfig

class CallbackResultNotifier(private val callback: BLEConfigurationResultCallback?,
                             private val configurator: BleConfigurator
) {
    fun run() {
        callback?.onResult(
            if (isConnected(configurator)) 1001 else -1000
        )
    }
}
