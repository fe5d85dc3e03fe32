/*
 * Ordinals follow declaration order: NONE is 0, MOBILE_DATA is 1 and WIFI_ONLY is 2.
 */
package com.draradex.bleconfig.constant

/**
 * How the logger sends its data after configuration; NONE leaves the mode as it is.
 */
enum class DeviceDataMode {
    NONE, MOBILE_DATA, WIFI_ONLY
}
