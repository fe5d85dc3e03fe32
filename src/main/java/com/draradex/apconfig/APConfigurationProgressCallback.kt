/*
 * Receives integer progress updates while AP configuration runs.
 */
package com.draradex.apconfig

interface APConfigurationProgressCallback {
    fun onProgress(progress: Int)
}
