/*
 * Null-tolerant helpers for reading numbers from text, printing byte and int arrays, joining and
 * splitting strings, screening configuration values and hashing bytes. Nothing here keeps state.
 * Bad input mostly yields a caller-chosen default, an empty string or null instead of an
 * exception, though joinRange relies on in-range indices. Hex padding is left to HexUtils, and
 * isAlphanumeric leaves its per-character check to WifiConfigHelper.
 */
package com.draradex.bleconfig

import android.text.TextUtils
import java.math.BigDecimal
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object StringUtils {

    /**
     * Empty or unparsable text gives defaultVal, but "1e3" parses to 1000.0 and "NaN" parses to
     * NaN, not to the default.
     */
    fun getDoubleOrDefault(str: String?, defaultVal: Double = 0.0) =
        if (!str.isNullOrEmpty()) try {
            str.toDouble()
        } catch (e: NumberFormatException) {
            defaultVal
        } else defaultVal

    /**
     * Same contract as getDoubleOrDefault, with the empty test written the other way round and the
     * value kept at float precision.
     */
    fun getFloatOrDefault(str: String?, defaultVal: Float = 0.0f) =
        if (str.isNullOrEmpty()) defaultVal else try {
            str.toFloat()
        } catch (e: NumberFormatException) {
            defaultVal
        }

    fun getIntOrDefault(str: String?, defaultVal: Int = 0) =
        if (!str.isNullOrEmpty()) try {
            // Parsing goes through Double and truncates toward zero: "3.9" gives 3 and "-3.9"
            // gives -3. Values out of Int range clamp to the Int bounds.
            str.toDouble().toInt()
        } catch (e: NumberFormatException) {
            defaultVal
        } else defaultVal

    /**
     * This also goes through Double, so fractions truncate toward zero and whole numbers above
     * 2^53 may lose their last digits: "9007199254740993" comes back as 9007199254740992.
     */
    fun getLongOrDefault(str: String?, defaultVal: Long = 0L) =
        if (!str.isNullOrEmpty()) try {
            str.toDouble().toLong()
        } catch (e: NumberFormatException) {
            defaultVal
        } else defaultVal

    /**
     * Null or empty input gives "", never null. Bytes 0x0A and -1 give "0a ff", or "0aff" when
     * isSpace is false.
     */
    fun bytesToHexString(array: ByteArray?, isSpace: Boolean = true) =
        if (array == null || array.isEmpty()) ""
        else {
            val length = array.size
            StringBuilder().run {
                for (i in 0 until length) {
                    // The 0xFF mask turns a signed byte into 0..255, so -1 prints as "ff" rather
                    // than "ffffffff". toHexString gives a single digit below 16, which is why the
                    // width-2 padding is applied.
                    append(HexUtils.padWithZero(Integer.toHexString(array[i].toInt() and 0xFF), 2))
                    if (isSpace && i < length - 1) {
                        append(" ")
                    }
                }
                toString()
            }
        }

    /**
     * Same as calling bytesToHexString(array) with its default.
     */
    fun bytesToHexWithSpaces(array: ByteArray?) = bytesToHexString(array, true)

    fun intArrayToStringWithSpaces(array: IntArray?) = intArrayToString(array, true)

    /**
     * For example, [1, 20, 3] gives "1 20 3" with spaces and "1203" without, so unspaced output
     * cannot be split back into its numbers.
     */
    fun intArrayToString(array: IntArray?, isSpace: Boolean) =
        if (array == null || array.isEmpty()) ""
        else {
            array.run {
                StringBuilder().run {
                    for (i in indices) {
                        append(array[i])
                        if (isSpace && i < size - 1) {
                            append(" ")
                        }
                    }
                    toString()
                }
            }
        }

    /**
     * Only the array itself is tested; null elements inside still count as content.
     */
    fun isNullOrEmptyArray(array: Array<out String?>?) =
        array == null || array.isEmpty()

    /**
     * Both indices are inclusive. The caller must keep them inside data, otherwise the loop
     * throws.
     */
    fun joinRange(data: Array<String>, startIndex: Int, endIndex: Int) =
        if (isNullOrEmptyArray(data) || startIndex > endIndex) null
        else StringBuilder().run {
            // No separator goes between pieces: ["a","b","c"] from 0 to 1 gives "ab", and equal
            // indices give a single element.
            for (i in startIndex..endIndex) {
                append(data[i])
            }
            toString()
        }


    /**
     * ["a","b"] gives "a b", or "ab" when isSpace is false; null or empty input gives "".
     */
    fun joinStrings(array: Array<String?>?, isSpace: Boolean = true) =
        if (array == null || array.isEmpty()) ""
        else array.run {
            StringBuilder().run {
                for (i in indices) {
                    // A null element is appended as the text "null".
                    append(array[i])
                    if (isSpace && i < size - 1) {
                        append(" ")
                    }
                }
                toString()
            }
        }

    fun joinStringsWithSpaces(array: Array<String?>?) = joinStrings(array, true)

    /**
     * Both checks accept any Unicode letter or digit, not only ASCII, so 'é' passes.
     */
    fun isLetterOrDigit(input: Char) = Character.isLetter(input) || Character.isDigit(input)

    /**
     * An empty string passes, because all over no characters is true.
     */
    fun isAlphanumeric(value: String) = value.all { WifiConfigHelper.isValidPasswordChar(it) }

    /**
     * Null entries are ignored. A null or empty list accepts every value.
     */
    fun containsNoneOf(value: String, unexpectedList: Array<String?>? = arrayOf(",", "=", "'", "\"")) =
        unexpectedList.isNullOrEmpty() || unexpectedList.all { it == null || !value.contains(it) }

    fun isEmptyBytes(bytes: ByteArray?) = bytes == null || bytes.isEmpty()

    /**
     * Non-empty input always yields 16 bytes, the MD5 length; null or empty input yields null
     * through digest.
     */
    fun md5(data: ByteArray?) = digest(data, "MD5")

    /**
     * Returns null for an empty string, a zero size, or a length that is not a multiple of size.
     * For example, "aabbcc" with size 2 becomes "aa,bb,cc" and then ["aa","bb","cc"].
     */
    fun splitFixedWidth(str: String, size: Int) = if (isNullOrEmpty(str) || size == 0) null
    else if (str.length % size > 0) null
    else {
        // There is one comma fewer than there are pieces: "aabbcc" with size 2 gives count 2, so
        // the loop runs twice.
        val count = str.length / size - 1
        StringBuilder(str).run {
            for (i in 0 until count) {
                // Each comma already inserted shifts later cut points right by one, hence the
                // extra + i. With size 2 the commas go at 2 and then 5.
                val position = (i + 1) * size + i
                insert(position, ",")
            }
            toString()
        }.split(",").run {
            // Trailing empty pieces are dropped. If every piece is empty, the result is an empty
            // array.
            val last = indexOfLast { it.isNotEmpty() }
            if (last < 0) arrayOf<String>()
            else subList(0, last + 1).toTypedArray<String>()
        }
    }

    /**
     * Returns null when start + length runs past the end of scanRecord.
     */
    fun copyOfRange(scanRecord: ByteArray?, start: Int, length: Int) =
        if (scanRecord == null || scanRecord.size < start + length) null
        else ByteArray(length).also { System.arraycopy(scanRecord, start, it, 0, length) }

    /**
     * Returns null for empty input or an algorithm name MessageDigest does not know.
     */
    fun digest(data: ByteArray?, algorithm: String?) =
        if (data == null || data.isEmpty()) null
        else try {
            // Each call gets a fresh MessageDigest, so no state is shared between calls, and the
            // whole array is hashed in one update.
            MessageDigest.getInstance(algorithm).run {
                update(data)
                digest()
            }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            null
        }

    /**
     * Same test as Kotlin's isNullOrEmpty, written as a member; splitFixedWidth relies on it.
     */
    fun isNullOrEmpty(str: String?) = str == null || str.isEmpty()

    /**
     * Replacements run in this order. Each inserted text holds only backslashes, digits and
     * letters, so no later step rewrites an earlier result.
     */
    fun escapeSpecialChars(value: String?): String? {
        // TextUtils.isEmpty is true for both null and "", so both come back unchanged.
        return if (!TextUtils.isEmpty(value)) {
            var text: String? = value
            // Each special character turns into two backslashes followed by its two-digit hex
            // code, so "a b,c" becomes a\\20b\\2Cc.
            text = text?.replace("\r", "\\\\0D")
            // LF is hex 0A (digit zero), like CR's 0D.
            text = text?.replace("\n", "\\\\0A")
            text = text?.replace(" ", "\\\\20")
            text = text?.replace(",", "\\\\2C")
            text = text?.replace("=", "\\\\3D")
            text = text?.replace("?", "\\\\3F")
            text
        } else value
    }

    /**
     * Accepts anything BigDecimal parses, including exponent forms like "1E3". Surrounding
     * whitespace fails.
     */
    fun isDecimal(value: String?) = if (TextUtils.isEmpty(value)) false else try {
        // Text such as "12.5" or "-3" gives true; "12,5" or "abc" makes the constructor throw,
        // which gives false.
        BigDecimal(value!!).toString()
        true
    } catch (e: Exception) {
        false
    }

    /**
     * Only screens out empty text and the "-" and "--" placeholders. It does not check for digits.
     */
    fun isValidNumberText(value: String?) = !value.isNullOrEmpty() && value!="-" && value!="--"

}
