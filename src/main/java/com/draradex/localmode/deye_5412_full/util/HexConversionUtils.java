/*
 * Converts between the hex text of frames and registers, integers and bit strings. Readers use
 * hexToDec_U16 and hexToBinary_16, writers use decToHex_U16 and binaryToHex_16, and getBitValue
 * and setBitValue work on single bits in between.
 */
package com.draradex.localmode.deye_5412_full.util;

/**
 * Conversions between hex text, numbers and bit strings. Register values are hex text, four
 * digits per register; bit strings are written most significant bit first, so bit index 0 is
 * the last character. An empty value reads as 0.
 */
public final class HexConversionUtils {

    private HexConversionUtils() {
    }

    /**
     * "01A0" gives {0x01, 0xA0}.
     */
    public static byte[] hexToBytes(String hex) {
        // An odd length drops the last digit. Each pair parses as 0 to 255, and the cast stores
        // values above 127 as negative bytes, so "FF" gives -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * The last four digits as an unsigned 16-bit number: "FFFF" gives 65535.
     */
    public static int hexToDec_U16(String hex) {
        if (hex == null || hex.isEmpty()) {
            return 0;
        }
        // The mask keeps only 16 bits, so "186A0" gives 0x86A0 = 34464. Non-hex text, or text
        // beyond the range of a long, throws NumberFormatException.
        return (int) (Long.parseLong(hex, 16) & 0xFFFF);
    }

    /**
     * 4 upper-case digits: 43 gives "002B", -1 gives "FFFF".
     */
    public static String decToHex_U16(int dec) {
        // The mask wraps values outside 0 to 65535: 65536 gives "0000", and 70000 gives "1170".
        return String.format("%04X", dec & 0xFFFF);
    }

    /**
     * Four bits per hex digit, padded to at least 16: "0005" gives "0000000000000101".
     *
     * @param lowFirst true gives the bits least significant first
     */
    public static String hexToBinary_16(String hex, boolean lowFirst) {
        StringBuilder sb = new StringBuilder();
        if (hex != null) {
            for (char c : hex.toCharArray()) {
                String bits = Integer.toBinaryString(Character.digit(c, 16));
                // Pads each digit's bits to 4 by first appending 4 - length zeros from "0000":
                // digit 5 is "101", which becomes "0101".
                sb.append("0000", bits.length(), 4).append(bits);
            }
        }
        // Empty or short text is padded on the left to 16 bits, so "" gives sixteen zeros and "5"
        // gives twelve zeros followed by 0101.
        while (sb.length() < 16) {
            sb.insert(0, '0');
        }
        // Reversing puts bit 0 first, for callers that want the least significant bit at the
        // start.
        return lowFirst ? sb.reverse().toString() : sb.toString();
    }

    /**
     * @param index 0 is the least significant bit; an index past the string reads as 0
     */
    public static boolean getBitValue(String binary, int index) {
        // Counts from the end; a negative index lands past the end and also reads as 0.
        int position = binary.length() - 1 - index;
        return position >= 0 && position < binary.length() && binary.charAt(position) == '1';
    }

    public static String setBitValue(String binary, int index, boolean value) {
        StringBuilder sb = new StringBuilder(binary);
        // The index must be below the string's length, as it is not range-checked; bit 0 is the
        // last character.
        sb.setCharAt(binary.length() - 1 - index, value ? '1' : '0');
        return sb.toString();
    }

    /**
     * At least 4 upper-case digits: "0000000000000101" gives "0005".
     *
     * @param lowFirst true when the bits are least significant first
     */
    public static String binaryToHex_16(String binary, boolean lowFirst) {
        return binaryToHex(binary, lowFirst, 4);
    }

    private static String binaryToHex(String binary, boolean lowFirst, int digits) {
        // Bits given least significant first are reversed back to most significant first before
        // parsing.
        String bits = lowFirst ? new StringBuilder(binary).reverse().toString() : binary;
        // An empty string gives 0, which is formatted as "0000".
        long value = bits.isEmpty() ? 0 : Long.parseLong(bits, 2);
        // The width is at least digits and grows by one hex digit per 4 bits: 20 bits give 5
        // digits.
        return String.format("%0" + Math.max(digits, (bits.length() + 3) / 4) + "X", value);
    }
}
