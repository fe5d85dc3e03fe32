/*
 * Converts between hex strings, binary strings, byte arrays, fixed-width integers and UTF-8 text,
 * and computes CRC16 and additive checksums over hex-encoded bytes. Most conversions pad their
 * input with padLeft to a width taken from hexLength and one of the *_BITS constants, then parse
 * it with Integer, Long or BigInteger. The signed and unsigned variants differ only in whether the
 * value is masked or narrowed before formatting. padLeft never truncates, so any input wider than
 * the target width passes through at its full length. Empty or null input returns EMPTY, 0 or an
 * empty array rather than throwing.
 */
package com.draradex.apconfig

import android.text.TextUtils
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.util.Locale

object HexUtils {

    const val EMPTY = ""
    const val HEX_RADIX = 16
    const val BINARY_RADIX = 2
    const val BYTE_BITS = 8
    const val SHORT_BITS = 16
    const val INT_BITS = 32
    /**
     * 64, the width used by hexToBinary64, toHex64 and the 64-bit parsers.
     */
    const val LONG_BITS = 32 * 2

    /**
     * 2进制转16进制，不负数处理
     */
    fun binaryToHex(binary: String?): String {
        return if (StringUtils.isEmpty(binary)) EMPTY else {
            when {
                // The method picks the output width from the input length: up to 8 bits gives 2
                // hex digits, up to 16 gives 4, up to 32 gives 8, and longer input returns EMPTY.
                binary!!.length <= BYTE_BITS -> toUnsignedHex8(binary.toShort(BINARY_RADIX).toInt())
                binary.length <= SHORT_BITS -> toUnsignedHex16(Integer.valueOf(binary, BINARY_RADIX))
                binary.length <= INT_BITS -> toHex32(java.lang.Long.valueOf(binary, BINARY_RADIX))
                else -> EMPTY
            }
        }
    }

    /**
     * 文本按UTF-8字节转16进制
     */
    fun textToHex(text: String?): String {
        if (TextUtils.isEmpty(text)) {
            return ""
        } else {
            val HEXES = "0123456789ABCDEF"
            val hex = StringBuilder("");
            val bytes = text!!.toByteArray()
            var binary: Int
            for (i in bytes.indices) {
                // Negative bytes stay sign-extended here, but the two masks below keep only the
                // high and low nibble, so the byte 0xC3 still yields "C3".
                binary = bytes[i].toInt()
                hex.append(HEXES[binary and 0xf0 shr 4])
                    .append(HEXES[binary and 0x0f])
            }
            return hex.toString().trim { it <= ' ' }
        }
    }

    /**
     * 16进制转2进制
     */
    fun hexToBinary(hex: String?): String {
        if (StringUtils.isEmpty(hex)) {
            return EMPTY
        }
        // Inputs longer than 4 hex digits are parsed as 32-bit unsigned; shorter ones are parsed
        // as 16-bit.
        val binary = if (hex!!.length > 4) java.lang.Long.toBinaryString(hexToLong32(hex))
        else Integer.toBinaryString(hexToInt16(hex))
        val len = hex.length
        // The result is padded to whole bytes, for example "1A" gives 26, which is "11010", padded
        // to 8 bits as "00011010".
        val bits = if (len % 2 > 0) len + 1 else len
        return padLeft(binary, bits / 2 * BYTE_BITS)
    }

    /**
     * 位数对应的16进制字符数
     */
    fun hexLength(binaryLen: Int): Int = binaryLen / BYTE_BITS * 2

    fun padLeft(str: String?, len: Int): String {
        // A null or empty string, or a zero target length, yields EMPTY rather than a string of
        // zeros.
        if (StringUtils.isEmpty(str) || len == 0) {
            return EMPTY
        }
        val length = str!!.length
        // Longer strings are returned as they are, not cut down, so padLeft("12345", 4) stays
        // "12345".
        if (length >= len) {
            return str
        }
        val max = len - length
        val sb = StringBuilder(str)
        for (i in 0 until max) {
            sb.insert(0, "0")
        }
        return sb.toString()
    }

    /**
     * 短整型16进制转10进制, 负数处理
     */
    fun hexToShort(hex: String?): Int {
        if (StringUtils.isEmpty(hex)) {
            return 0
        }
        val padLeft = padLeft(hex, hexLength(SHORT_BITS))
        val dec = Integer.valueOf(padLeft, HEX_RADIX)
        // Narrowing to Short reinterprets the top bit as a sign, so "FFFF" parses as 65535 and
        // returns -1.
        return dec.toShort().toInt()
    }

    /**
     * 2进制转16位16进制，可选负数处理
     */
    fun binaryToHex16(binary: String?, signed: Boolean): String {
        if (StringUtils.isEmpty(binary)) {
            return EMPTY
        }
        val dec = Integer.valueOf(binary!!, BINARY_RADIX)
        // A binary string of "1111" becomes 15 and then "000F".
        return padLeft(if (signed) toHex16(dec) else toUnsignedHex16(dec), hexLength(SHORT_BITS)).uppercase(Locale.getDefault())
    }

    /**
     * 2进制转8位16进制，可选负数处理
     */
    fun binaryToHex8(binary: String?, signed: Boolean): String {
        if (StringUtils.isEmpty(binary)) {
            return EMPTY
        }
        // Parsing through Short accepts up to 15 value bits, which covers all 8-bit inputs such as
        // "11111111".
        val dec = binary!!.toShort(BINARY_RADIX).toInt()
        return padLeft(if (signed) toHex8(dec) else toUnsignedHex8(dec), hexLength(BYTE_BITS)).uppercase(Locale.getDefault())
    }

    /**
     * 普通字节数组转16进制
     */
    fun bytesToHex(bytes: ByteArray): String {
        if (StringUtils.isEmpty(bytes)) {
            return EMPTY
        }
        val sb = StringBuilder()
        for (item in bytes) {
            // Masking with 0xFF stops sign extension, so the byte -1 becomes "ff", not "ffffffff",
            // and each byte yields exactly two digits.
            var temp = Integer.toHexString(0xFF and item.toInt())
            if (temp.length < 2) {
                temp = "0$temp"
            }
            sb.append(temp)
        }
        return sb.toString().uppercase(Locale.getDefault())
    }

    /**
     * CRC16(Modbus)校验，结果为4位16进制
     */
    fun crc16(bytes: ByteArray?): String {
        if (StringUtils.isEmpty(bytes)) {
            return EMPTY
        }
        // The CRC starts at 0xFFFF and uses the reflected polynomial 0xA001, shifting right once
        // per bit of each byte.
        var crc = 0xFFFF
        for (item in bytes!!) {
            crc = crc xor (item.toInt() and 0xFF)
            for (j in 0 until BYTE_BITS) {
                val lowBit = crc and 1
                crc = crc shr 1
                if (lowBit != 0) {
                    crc = crc xor 0xA001
                }
            }
        }
        // The result is formatted with the high byte first; a single 0x00 byte gives "40BF".
        return toUnsignedHex16(crc)
    }

    /**
     * 16进制字符串转字节数组
     */
    fun hexToBytes(hex: String?): ByteArray {
        if (StringUtils.isEmpty(hex)) {
            return ByteArray(0)
        }
        var string = hex!!
        var len = string.length
        val result: ByteArray
        // An odd-length string gets a leading zero, so "ABC" is read as "0ABC" and gives the bytes
        // 0x0A and 0xBC.
        if (len % 2 == 1) {
            string = "0$string"
            len++
            result = ByteArray(len / 2)
        } else {
            result = ByteArray(len / 2)
        }

        var offset = 0
        var i = 0
        while (i < len) {
            val hexByte = string.substring(i, i + 2)
            result[offset++] = hexToByte(hexByte)
            i += 2
        }
        return result
    }

    /**
     * 16进制转Byte
     */
    fun hexToByte(hexByte: String?): Byte {
        if (StringUtils.isEmpty(hexByte)) {
            return 0
        }
        // parseInt returns 0 to 255 for two digits, and toByte wraps the high half, so "FF"
        // becomes -1.
        return Integer.parseInt(hexByte!!, HEX_RADIX).toByte()
    }


    /**
     * Swaps the elements in place and returns the same array, or null when it is empty.
     */
    fun reverseArray(command: Array<String>?): Array<String>? {
        if (StringUtils.isEmpty(command)) {
            return null
        }
        var start = 0
        var end = command!!.size - 1
        while (start <= end) {
            val temp = command[start]
            command[start] = command[end]
            command[end] = temp
            start++
            end--
        }
        return command
    }

    /**
     * 将16进制字符串转成数字
     */
    fun hexToInt(hex: String?): Int {
        return if (StringUtils.isEmpty(hex)) {
            0
        } else {
            // toInt keeps only the low 32 bits, so "FFFFFFFF" returns -1.
            BigInteger(padLeft(hex, hexLength(INT_BITS)), HEX_RADIX).toInt()
        }
    }

    /**
     * 2进制转32位16进制
     */
    fun binaryToHex32(binary: String?, signed: Boolean): String {
        if (StringUtils.isEmpty(binary)) {
            return EMPTY
        }
        // The signed branch narrows to Int before formatting, and the unsigned branch formats the
        // Long directly.
        return padLeft(if (signed) toHex32(java.lang.Long.valueOf(binary!!, BINARY_RADIX).toInt()) else {
            toHex32(java.lang.Long.valueOf(binary!!, BINARY_RADIX))
        }, hexLength(INT_BITS))
    }

    /**
     * 将16进制字符串转成数字
     */
    fun hexToLong32(hex: String?): Long {
        return if (StringUtils.isEmpty(hex)) {
            0L
        } else {
            // Unlike hexToInt, this keeps the value positive, so "FFFFFFFF" returns 4294967295.
            BigInteger(padLeft(hex, hexLength(INT_BITS)), HEX_RADIX).toLong()
        }
    }

    /**
     * 2进制按长整型转32位16进制
     */
    fun binaryToHex32Long(binary: String?, signed: Boolean): String {
        if (StringUtils.isEmpty(binary)) {
            return EMPTY
        }
        val dec = java.lang.Long.valueOf(binary!!, BINARY_RADIX)
        return padLeft(if (signed) toHex32(dec.toInt()) else toHex32(dec)
            , hexLength(INT_BITS)).uppercase(Locale.getDefault())
    }

    fun toHex8(dec: Int): String {
        // Only the low 8 bits are kept, so -1 becomes "FF".
        val padLeft = padLeft(Integer.toHexString(0x00 or 0x000000FF and dec), hexLength(BYTE_BITS))
        return padLeft.uppercase(Locale.getDefault())
    }

    fun toUnsignedHex8(dec: Int): String {
        // No mask is applied, so 256 gives "100", and negative values give 8 digits.
        val padLeft = padLeft(Integer.toHexString(dec), hexLength(BYTE_BITS))
        return padLeft.uppercase(Locale.getDefault())
    }

    fun toUnsignedHex16(dec: Int): String {
        val padLeft = padLeft(Integer.toHexString(dec), hexLength(SHORT_BITS))
        return padLeft.uppercase(Locale.getDefault())
    }

    fun toHex16(dec: Int): String {
        // Only the low 16 bits are kept, so -2 becomes "FFFE".
        val padLeft = padLeft(Integer.toHexString(0x0000FFFF and dec), hexLength(SHORT_BITS))
        return padLeft.uppercase(Locale.getDefault())
    }

    fun toHex32(dec: Int): String {
        // The OR terms are zero and the mask is all ones, so the result is
        // Integer.toHexString(dec), which prints negative values in two's complement, for example
        // -1 as "FFFFFFFF".
        val hex = Integer.toHexString(0x00000000 or 0x00000000 or 0x00000000 or 0xFFFFFFFF.toInt() and dec)
        val padLeft = padLeft(hex, hexLength(INT_BITS))
        return padLeft.uppercase(Locale.getDefault())
    }

    fun toHex32(dec: Long): String {
        // Negative longs print all 16 digits, so the result exceeds the 8-digit width.
        val hex = java.lang.Long.toHexString(dec)
        val padLeft = padLeft(hex, hexLength(INT_BITS))
        return padLeft.uppercase(Locale.getDefault())
    }

    fun toHex64(dec: Long): String {
        val hex = java.lang.Long.toHexString(dec)
        val padLeft = padLeft(hex, hexLength(LONG_BITS))
        return padLeft.uppercase(Locale.getDefault())
    }

    fun toUnsignedHex64(dec: Long): String {
        val hex = java.lang.Long.toHexString(dec)
        val padLeft = padLeft(hex, hexLength(LONG_BITS))
        return padLeft.uppercase(Locale.getDefault())
    }

    /**
     * 逐字节求和取低8位，结果为大写16进制
     */
    fun sumChecksum(command: String?): String {
        if (StringUtils.isEmpty(command)) {
            return EMPTY
        }
        var checksum = 0

        var i = 0
        while (i < command!!.length) {
            // Each two-character pair is one byte, and the string is read in steps of two.
            checksum += Integer.parseInt(command.substring(i, i + 2), HEX_RADIX)
            i += 2
        }
        // The sum is reduced modulo 256, for example "FF02" sums to 257 and gives "01".
        return toUnsignedHex8(checksum % 256)
    }

    /**
     * 逐字节求和取低8位，结果为小写16进制
     */
    fun sumChecksumHex(data: String?): String {
        if (StringUtils.isEmpty(data)) {
            return EMPTY
        }
        var checksum = 0

        var i = 0
        while (i < data!!.length) {
            checksum += Integer.parseInt(data.substring(i, i + 2), HEX_RADIX)
            i += 2
        }
        val changeChecksum = checksum % 256

        // Integer.toHexString gives lowercase output, so "FF0B" sums to 266, reduces to 10 and
        // returns "0a".
        return if (Integer.toHexString(changeChecksum).length < 2) {
            "0" + Integer.toHexString(changeChecksum)
        } else Integer.toHexString(changeChecksum)
    }

    fun hexToBinary32(hex: String?, signed: Boolean): String {
        if (StringUtils.isEmpty(hex)) {
            return EMPTY
        }
        val padLeft = padLeft(hex, hexLength(INT_BITS))
        // For the signed branch, Integer.toBinaryString already returns 32 digits for negative
        // values, and positive values are padded to 32.
        return padLeft(if (signed) Integer.toBinaryString(hexToInt(padLeft))
        else java.lang.Long.toBinaryString(hexToLong32(padLeft)), INT_BITS)
    }

    /**
     * 按字节切分16进制字符串
     */
    fun splitHex(hex: String?): Array<String>? {
        return splitChunks(hex, 2)
    }


    /**
     * 按固定长度切分字符串
     */
    fun splitChunks(hex: String?, length: Int): Array<String>? {
        if (hex == null || hex.isEmpty()) {
            return null
        }
        var temp = hex
        // A leading zero evens out odd input before slicing, for example "ABC" with a length of 2
        // gives ["0A", "BC"].
        if (temp.length % 2 != 0) temp = "0$temp"
        // Integer division drops any trailing remainder shorter than length.
        val count = temp.length / length
        val data = Array(count) { "" }
        for (i in 0 until count) {
            val start = i * length
            val substring = temp.substring(start, start + length)
            data[i] = substring
        }
        return data
    }

    fun hexToBinary64(hex: String?, signed: Boolean): String {
        if (StringUtils.isEmpty(hex)) {
            return EMPTY
        }
        val padLeft = padLeft(hex, hexLength(LONG_BITS))
        // Long.toBinaryString of a negative value already has 64 digits, so padding only affects
        // non-negative values.
        return padLeft(if (signed) java.lang.Long.toBinaryString(hexToLong(padLeft))
        else {
            java.lang.Long.toBinaryString(hexToLong64(padLeft))
        }, LONG_BITS)
    }

    /**
     * 将16进制字符串转成数字
     */
    fun hexToLong(hex: String?): Long {
        return if (StringUtils.isEmpty(hex)) {
            0L
        } else {
            BigInteger(padLeft(hex, hexLength(LONG_BITS)), HEX_RADIX).toLong()
        }
    }

    /**
     * 将16进制字符串转成数字
     */
    fun hexToLong64(hex: String?): Long {
        return if (StringUtils.isEmpty(hex)) {
            0L
        } else {
            BigInteger(padLeft(hex, hexLength(LONG_BITS)), HEX_RADIX).toLong()
        }
    }

    fun hexToBinary16(hex: String?, signed: Boolean): String {
        if (StringUtils.isEmpty(hex)) {
            return EMPTY
        }
        val result = padLeft(hex, hexLength(SHORT_BITS))
        // Masking the sign-extended short with 0xFFFF gives the same 16 bits as the unsigned path,
        // so "FFFE" becomes fifteen ones followed by a zero.
        return padLeft(Integer.toBinaryString(if (signed) hexToShort(result) and 0xFFFF else hexToInt16(result)), SHORT_BITS)
    }

    /**
     * 将16进制字符串转成数字
     */
    fun hexToInt16(hex: String?): Int {
        return if (StringUtils.isEmpty(hex)) {
            0
        } else {
            // Unlike hexToShort, this path keeps the value unsigned, so "FFFF" returns 65535.
            Integer.valueOf(padLeft(hex, hexLength(SHORT_BITS)), HEX_RADIX)
        }
    }

    /**
     * 16进制转2进制
     */
    fun hexToBinary8(hex: String?, signed: Boolean): String {
        if (StringUtils.isEmpty(hex)) {
            return EMPTY
        }
        val result = padLeft(hex, hexLength(BYTE_BITS))
        return padLeft(Integer.toBinaryString(if (signed) hexToByte8(result) and 0xFF
        else
            hexToInt8(result)), BYTE_BITS)
    }

    /**
     * 将16进制字符串转成有符号字节值
     */
    fun hexToByte8(hex: String?): Int {
        return if (StringUtils.isEmpty(hex)) {
            0
        } else {
            // toByte wraps values above 0x7F, so "80" returns -128, while hexToInt8 returns 128.
            BigInteger(padLeft(hex, hexLength(BYTE_BITS)), HEX_RADIX).toByte().toInt()
        }
    }

    /**
     * 将16进制字符串转成数字
     */
    fun hexToInt8(hex: String?): Int {
        return if (StringUtils.isEmpty(hex)) {
            0
        } else {
            Integer.valueOf(padLeft(hex, hexLength(BYTE_BITS)), HEX_RADIX)
        }
    }


    /**
     * 16进制转utf-8
     */
    fun hexToUtf8(hex: String?): String {
        val bytes = hexToBytes(hex)
        // Bytes from hexToBytes are decoded as UTF-8, so "41" gives "A".
        return if (StringUtils.isEmpty(bytes)) EMPTY else String(bytes, StandardCharsets.UTF_8)
    }

    /**
     * 反转字节顺序
     */
    fun reverseHex(hex: String?): String {
        if (StringUtils.isEmpty(hex)) {
            return ""
        }
        val len = hex!!.length
        val str = if (len < 4) {
            // Input shorter than 4 characters is zero-padded to 4, so "1A" becomes "001A".
            padLeft(hex, 4)
        } else if (len % 2 > 0) {
            padLeft(hex, (len + 1) / 2)
        } else {
            hex
        }

        var list = StringUtils.splitChunks(str, 2)

        if (StringUtils.isEmpty(list)) {
            return ""
        }

        var start = 0
        var end = list!!.size - 1
        // The chunks are swapped end to end in place, so when they are byte pairs "1234" becomes
        // "3412" and "001A" becomes "1A00".
        while (start < end) {
            val temp = list!![start]
            list[start] = list[end]
            list[end] = temp
            start++
            end--
        }

        val builder = java.lang.StringBuilder()
        for (item in list) {
            builder.append(item)
        }

        return builder.toString().uppercase(Locale.getDefault())
    }


}
