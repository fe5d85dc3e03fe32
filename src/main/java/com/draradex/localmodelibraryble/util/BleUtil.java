/*
 * Pulls the serial number out of an advertised logger name.
 */
package com.draradex.localmodelibraryble.util;

/**
 * BLE name helpers.
 */
public final class BleUtil {

    private BleUtil() {
    }

    /**
     * A logger advertises its serial number after the last "_" of its name, e.g. "LOGGER_2712345678"
     * gives "2712345678". A name without "_" is the serial number itself.
     */
    public static String parseDeviceSn(String bleName) {
        if (bleName == null) {
            return "";
        }
        // lastIndexOf gives -1 when there is no "_", so the cut starts at 0; a name ending in "_"
        // gives an empty string.
        return bleName.substring(bleName.lastIndexOf('_') + 1).trim();
    }
}
