/*
 * Holds only the callback type through which a running configuration reports its remaining time as
 * ready-made text.
 */
package com.draradex.configlib.rxjava.transformer;

/**
 * Status of a running configuration.
 */
public class ConfigingShowStatusTf {

    /**
     * Told how long the configuration may still take.
     */
    public interface ConfigProgressListener {
        void onProgressListener(String timeNeedStr);
    }
}
