package com.draradex.apconfig.constant

/**
 * Values run 1 to 5, but declaration order differs from numeric order, so compare by value.
 */
object ProgressCode {
    /**
     * Checking the device password.
     */
    const val CHECK_PASSWORD = 3

    /**
     * Sending the configuration to the device.
     */
    const val CONFIG = 2

    /**
     * Checking before the configuration starts.
     */
    const val PRE_CHECK = 1

    /**
     * Restarting the device.
     */
    const val RESTART = 4

    /**
     * Verifying the configuration of the device.
     */
    const val VERIFY = 5
}
