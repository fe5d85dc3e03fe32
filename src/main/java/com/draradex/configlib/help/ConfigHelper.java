/*
 * Pairs a configuring screen with its socket mode. Both fields are final and set once in the
 * constructor.
 */
package com.draradex.configlib.help;

import com.draradex.basecomponent.activity.AbstractActivity;

/**
 * The configuring screen and the socket mode (1 UDP, 2 TCP) of its run.
 */
public class ConfigHelper {
    private final AbstractActivity activity;
    private final int configMode;

    public ConfigHelper(AbstractActivity activity, int configMode) {
        this.activity = activity;
        this.configMode = configMode;
    }
}
