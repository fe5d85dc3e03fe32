/*
 * Process-wide switch in front of ApDebugLogger. The two insert methods write only while debug
 * mode is on, and they tag each line as sent or reply.
 */
package com.draradex.configlib.help;

import com.draradex.apconfig.ApDebugLogger;

/**
 * The configuration's debug log: in debug mode the screens' own lines go into the AP SDK's log,
 * so that DebugLogActivity shows them together with the SDK's.
 */
public class DebugLogHelper {
    private static final DebugLogHelper INSTANCE = new DebugLogHelper();
    /** Log types: what the app did, and what came back. */
    private static final int TYPE_SEND = 0;
    private static final int TYPE_REPLY = 1;

    /**
     * False until setIsDebug(true) is called, so nothing is written by default.
     */
    private boolean isDebug;

    public static DebugLogHelper getInstance() {
        return INSTANCE;
    }

    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void insertSendLogItem(String msg) {
        if (isDebug) {
            ApDebugLogger.getInstance().addMessage(msg, TYPE_SEND);
        }
    }

    public void insertReplyLogItem(String msg) {
        if (isDebug) {
            ApDebugLogger.getInstance().addMessage(msg, TYPE_REPLY);
        }
    }

    /**
     * Clears the shared log regardless of isDebug.
     */
    public void clearDebugLog() {
        ApDebugLogger.getInstance().clearLogs();
    }
}
