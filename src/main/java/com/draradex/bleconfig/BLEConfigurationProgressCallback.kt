package com.draradex.bleconfig

/**
 * Delivers only a progress number. Results and errors arrive through the result callback.
 */
interface BLEConfigurationProgressCallback {
    /**
     * Interface for bluetooth configuration progress.
     *
     * @param progress Current progress of the configuration.
     */
    fun onProgress(progress: Int)
}
