/*
 * Converts between text, bytes and lowercase two-digit hex. It also splits hex into byte-sized
 * pieces. Null and empty input give "" or null instead of throwing.
 */
package com.draradex.bleconfig

import java.nio.charset.StandardCharsets

/**
 * Hex helpers of the BLE configuration. Output hex is lowercase, two digits a byte.
 */
object HexUtils {

    /**
     * UTF-8 bytes of the text as hex, e.g. "AB" gives "4142". Null or empty gives "".
     */
    fun toHexString(text: String?): String =
        if (text.isNullOrEmpty()) "" else toHexString(text.toByteArray(StandardCharsets.UTF_8), "")

    /**
     * Bytes as hex, separated by separator, e.g. 0x0a 0xff with " " gives "0a ff".
     */
    fun toHexString(bytes: ByteArray?, separator: String): String =
        if (bytes == null || bytes.isEmpty()) ""
        else bytes.joinToString(separator) { padWithZero(Integer.toHexString(it.toInt() and 0xFF), 2) }

    /**
     * Splits hex into two-digit pieces; an odd length gets a leading zero. Null for empty input.
     */
    fun splitHex(hex: String?): Array<String?>? {
        if (hex.isNullOrEmpty()) return null
        // A leading zero keeps the pieces aligned. For example, "abc" becomes "0abc", which splits
        // into "0a" and "bc".
        val even = if (hex.length % 2 != 0) "0$hex" else hex
        return Array(even.length / 2) { even.substring(it * 2, it * 2 + 2) }
    }

    /**
     * Left-pads with zeros to length; longer text is returned as it is.
     */
    fun padWithZero(text: String?, length: Int): String = (text ?: "").padStart(length, '0')

    /**
     * This gives the same result as padWithZero.
     */
    fun padHex(text: String?, length: Int): String = padWithZero(text, length)

    /**
     * A copy of the pieces, null for null.
     */
    fun mapHex(pieces: Array<String?>?): Array<String?>? = pieces?.copyOf()
}
