/*
 * String and hex helpers used to build and read logger frames. Hex text and bytes convert both
 * ways, numbers become little-endian hex, and frames get a one-byte additive checksum.
 */
package com.draradex.sensor.util;

import java.util.Locale;

public class TextUtil {

    /**
     * Cuts a string into pieces of the given length (the last one may be shorter); null for an
     * empty string.
     */
    public static String[] split(String text, int length) {
        if (isEmpty(text) || length <= 0) {
            return null;
        }
        // Ceiling division: "abcde" with length 2 gives 3 pieces, "ab", "cd" and "e".
        String[] pieces = new String[(text.length() + length - 1) / length];
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = text.substring(i * length, Math.min(text.length(), (i + 1) * length));
        }
        return pieces;
    }

    public static boolean isEmpty(String[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * The name of the logger's access point: "AP_" and its serial number.
     */
    public static String formatDeviceName(String sn) {
        return "AP_" + (sn == null ? "" : sn);
    }

    public static String convertToNoQuotedString(String text) {
        // length > 1 keeps a lone quote character from being stripped; null becomes an empty
        // string.
        if (text != null && text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text == null ? "" : text;
    }

    /**
     * The text as an unsigned 32-bit number, decimal or hexadecimal; -1 when it is not one.
     */
    public static long parseUnsignedInt(String text, boolean isDecimal) {
        if (isEmpty(text)) {
            return -1;
        }
        try {
            long value = Long.parseLong(text, isDecimal ? 10 : 16);
            // Long.parseLong accepts a sign, so negative values are rejected here, as is anything
            // above 0xFFFFFFFF. Hex "FFFFFFFF" gives 4294967295; hex "100000000" gives -1.
            return value < 0 || value > 0xFFFFFFFFL ? -1 : value;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A number as hex text of the given byte count, least significant byte first.
     */
    public static String toLittleEndianHex(long value, int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            // Byte i is (value >> 8i) & 0xFF, so 16 in 2 bytes is "1000" and -1 in 4 bytes is
            // "FFFFFFFF".
            hex.append(String.format(Locale.ROOT, "%02X", (value >> (8 * i)) & 0xFF));
        }
        return hex.toString();
    }

    /**
     * The low byte of the sum of the bytes of a hex text, as hex.
     */
    public static String checksum(String hex) {
        int sum = 0;
        for (byte b : hexToBytes(hex)) {
            // Masking turns Java's signed byte into 0-255 before adding. Bytes 80 and 90 sum to
            // 0x110, whose low byte gives "10".
            sum += b & 0xFF;
        }
        return String.format(Locale.ROOT, "%02X", sum & 0xFF);
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // An odd trailing character is ignored, and a non-hex pair throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++) {
            hex.append(String.format(Locale.ROOT, "%02X", bytes[i] & 0xFF));
        }
        return hex.toString();
    }
}
