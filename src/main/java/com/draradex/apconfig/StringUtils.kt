/*
 * Thin wrappers for null-or-empty tests on strings, byte arrays and string arrays, plus the
 * splitting and joining of hex pieces.
 */
package com.draradex.apconfig

/**
 * Null and empty checks and hex chunk helpers the frame code shares.
 */
object StringUtils {
    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()

    fun isEmpty(value: ByteArray?): Boolean = value == null || value.isEmpty()

    fun isEmpty(value: Array<String>?): Boolean = value == null || value.isEmpty()

    /**
     * Splits into pieces of length characters, as HexUtils.splitChunks.
     */
    fun splitChunks(hex: String?, length: Int): Array<String>? = HexUtils.splitChunks(hex, length)

    /**
     * Joins chunks start..end (both included); null when start is past end.
     */
    fun joinRange(chunks: Array<String>, start: Int, end: Int): String? {
        if (start > end) {
            return null
        }
        val builder = StringBuilder()
        // joinRange(["A5", "14", "00"], 1, 2) gives "1400". An index past the array's end throws
        // ArrayIndexOutOfBoundsException.
        for (i in start..end) {
            builder.append(chunks[i])
        }
        return builder.toString()
    }
}
