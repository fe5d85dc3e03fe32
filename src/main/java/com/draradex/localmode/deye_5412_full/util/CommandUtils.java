/*
 * Computes the CRC-16/Modbus of a frame given as hex text and appends it, as every outgoing Modbus
 * frame ends with these two bytes.
 */
package com.draradex.localmode.deye_5412_full.util;

/**
 * Modbus RTU frames as hex text: the CRC-16 that ends each frame.
 */
public final class CommandUtils {

    private CommandUtils() {
    }

    /**
     * CRC-16/Modbus of a hex text frame, as the 4 digits sent after it (low byte first):
     * "010300000001" gives "840A".
     */
    public static String crc16(String hex) {
        int crc = 0xFFFF;
        for (byte b : HexConversionUtils.hexToBytes(hex)) {
            // The & 0xFF undoes sign extension, so bytes above 0x7F are XORed in as 0x80 to 0xFF.
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                // Uses the reflected polynomial 0xA001 and shifts right, as Modbus RTU uses.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return String.format("%02X%02X", crc & 0xFF, crc >>> 8);
    }

    /**
     * @return the frame followed by its CRC
     */
    public static String withCrc(String hex) {
        return hex + crc16(hex);
    }
}
