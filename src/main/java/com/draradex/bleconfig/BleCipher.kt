/*
 * Encrypts and decrypts byte payloads with AES in CBC, GCM and ECB modes, and turns a device SN or
 * password into the 16-character key string those calls take. encodeData and decodeData are the
 * entry points: they pick a key, from toHexKey when a password is given and otherwise from
 * deriveKeyFromSn, then run CBC with that same string as both key and IV. The CBC and GCM methods
 * catch every exception, log it and return null, while the ECB methods let exceptions reach the
 * caller. The object keeps no state, and each call builds its own Cipher, so calls need no
 * ordering.
 */
package com.draradex.bleconfig

import android.text.TextUtils
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object BleCipher {

    fun encryptCbc(
        plainText: String?, key: String = "1111111111111111", vector: String = "1111111111111111"
    ): ByteArray? {
        try {
            // The key length is counted in characters, but the key bytes come from UTF-8, so a
            // 16-character key with non-ASCII characters yields more than 16 bytes; init then
            // throws and the catch below returns null.
            if (TextUtils.isEmpty(plainText) || key.length != 16) return null
            val sKeySpec = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "AES")
            // CBC needs a 16-byte IV; any other vector length makes init throw, which also ends in
            // null.
            val iv = IvParameterSpec(vector.toByteArray(StandardCharsets.UTF_8))
            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, iv)
            // PKCS5 padding rounds the output up to the next multiple of 16, e.g. a 5-byte text
            // gives 16 bytes and a 16-byte text gives 32.
            return cipher.doFinal(plainText?.toByteArray(StandardCharsets.UTF_8))
        } catch (e: Exception) {
            e.printStackTrace()
            AppLog.getInstance().log("CBC encrypt error", 0)
            return null
        }
    }

    fun decryptCbc(
        encryptedByteArray: ByteArray?,
        key: String = "1111111111111111",
        vector: String = "1111111111111111"
    ): ByteArray? {
        try {
            if (encryptedByteArray == null || encryptedByteArray.isEmpty() || key.length != 16) return null
            val sKeySpec = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "AES")
            val iv = IvParameterSpec(vector.toByteArray(StandardCharsets.UTF_8))
            // With NoPadding the input length must be a multiple of 16, or doFinal throws and null
            // is returned; the output has the same length as the input.
            val cipher = Cipher.getInstance("AES/CBC/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, sKeySpec, iv)
            return cipher.doFinal(encryptedByteArray)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLog.getInstance().log("CBC decrypt error", 0)
            return null
        }
    }

    fun encryptGcm(
        plainText: String?, key: String = "1111111111111111", vector: String = "1111111111111111"
    ): ByteArray? {
        try {
            if (TextUtils.isEmpty(plainText) || key.length != 16) return null
            val sKeySpec = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "AES")
            val iv = vector.toByteArray(StandardCharsets.UTF_8)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // The 128-bit tag is appended to the ciphertext, so the output is 16 bytes longer than
            // the UTF-8 plaintext; the nonce length is the UTF-8 byte length of vector.
            val spec = GCMParameterSpec(128, iv)
            cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, spec)
            return cipher.doFinal(plainText?.toByteArray(StandardCharsets.UTF_8))
        } catch (e: Exception) {
            e.printStackTrace()
            AppLog.getInstance().log("GCM encrypt error", 0)
            return null
        }
    }

    fun decryptGcm(
        encryptedByteArray: ByteArray?,
        key: String = "1111111111111111",
        vector: String = "1111111111111111"
    ): ByteArray? {
        try {
            if (encryptedByteArray == null || encryptedByteArray.isEmpty() || key.length != 16) return null
            val sKeySpec = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "AES")
            val iv = vector.toByteArray(StandardCharsets.UTF_8)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val spec = GCMParameterSpec(128, iv)
            cipher.init(Cipher.DECRYPT_MODE, sKeySpec, spec)
            // doFinal checks the trailing 16-byte tag, and a mismatch throws, which is caught and
            // returns null; on success the output is 16 bytes shorter than the input.
            return cipher.doFinal(encryptedByteArray)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLog.getInstance().log("GCM decrypt error", 0)
            return null
        }
    }

    /** AES/ECB/PKCS5Padding 加密 */
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * The key length is not checked here: a key whose ASCII bytes are not a valid AES size makes
     * init throw InvalidKeyException, which goes to the caller.
     */
    fun encryptEcb(plainText: String?, key: String = "1111111111111111"): ByteArray? {
        if (TextUtils.isEmpty(plainText)) return null
        val keySpec = SecretKeySpec(key.toByteArray(StandardCharsets.US_ASCII), "AES")
        val cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING")
        cipher.init(Cipher.ENCRYPT_MODE, keySpec)
        return cipher.doFinal(plainText?.toByteArray(StandardCharsets.US_ASCII))
    }

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decryptEcb(encryptedByteArray: ByteArray?, key: String = "1111111111111111"): ByteArray? {
        if (encryptedByteArray == null || encryptedByteArray.isEmpty()) return null
        val keySpec = SecretKeySpec(key.toByteArray(StandardCharsets.US_ASCII), "AES")
        // The input must be a whole number of 16-byte blocks, or doFinal throws
        // IllegalBlockSizeException to the caller.
        val cipher = Cipher.getInstance("AES/ECB/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, keySpec)
        return cipher.doFinal(encryptedByteArray)
    }

    /**
     * 由设备 SN 派生 16 位 AES 密钥字符串
     *
     * 步骤:
     * 1) SN 取前 15 位，拼接 "214028" + SN
     * 2) 转为十六进制字符串并补齐偶数长度
     * 3) 两两分割为字符串数组
     * 4) 每个字节按 0xFF - X 取反
     * 5) MD5摘要
     * 6) 对摘要逐字节按 0xFF - X 取反
     * 7) 将摘要切分为 4 组(每组 4 字节)
     * 8) 按列对 4 组异或，拼接为十六进制串，再转十六进制并补齐/截断为 16 位
     *
     * SN 为空时返回 "1111111111111111"；中间步骤无结果时返回第 2 步的十六进制串。
     */
    fun deriveKeyFromSn(deviceSn: String?): String {
        if (TextUtils.isEmpty(deviceSn)) {
            return "1111111111111111"
        }
        var deviceSN = deviceSn
        // Only the first 15 characters go into the key, so two SNs that differ only after position
        // 15 give the same key.
        if (deviceSN!!.length > 15) {
            deviceSN = deviceSN.substring(0, 15)
        }
        // 1) 拼接
        val source = "214028$deviceSN"

        //2) 转十六进制，并补齐偶数长度
        val hexStr: String = HexUtils.toHexString(source)
        // A leading "0" makes the length even so the string splits into two-character pairs.
        val hexStr2 = if (hexStr.length % 2 != 0) "0$hexStr" else hexStr
        // 3) 两两分割 字符串数组
        val hexArray: Array<String?>? = HexUtils.splitHex(hexStr2)
        // 4) 每个字节做 0xFF - value
        if (hexArray != null) {
            for (i in hexArray.indices) {
                try {
                    // Example: pair "32" gives 255 − 50 = 205, stored as "cd"; a pair that fails
                    // to parse is left unchanged.
                    val minus = Integer.parseInt("FF", 16) - Integer.parseInt(hexArray[i], 16)
                    hexArray[i] = HexUtils.padHex(Integer.toHexString(minus), 2)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }

        val mapArray: Array<String?>? = HexUtils.mapHex(hexArray)
        // 5) MD5摘要
        if (mapArray != null && mapArray.size > 0) {
            val bytes = ByteArray(mapArray.size)
            for (x in mapArray.indices) {
                try {
                    // A value that fails to parse leaves that byte as 0.
                    bytes[x] = Integer.parseInt(mapArray[x], 16).toByte()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
            val md5Data = StringUtils.digest(bytes, "MD5")

            // 6) MD5 后再做一次 0xFF - value
            if (md5Data != null && md5Data.isNotEmpty()) {
                val strings = arrayOfNulls<String>(md5Data.size)
                for (i in md5Data.indices) {
                    try {
                        // String.format prints a negative Byte as its unsigned value, so byte −2
                        // becomes "FE" and 0xFF − 0xFE = 1 is stored as "01".
                        val minus =
                            (Integer.parseInt("FF", 16) - Integer.parseInt(
                                String.format(
                                    "%02X", md5Data[i]
                                ), 16
                            )) and 0xFF
                        strings[i] = HexUtils.padHex(Integer.toHexString(minus), 2)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
                // 7) 切成 4 组 每组 4 字节
                val size = 4
                // An MD5 digest is 16 bytes, so this holds whenever the digest succeeds; otherwise
                // control falls through to the return of hexStr2.
                if (strings.size != 0 && strings.size == 16) {
                    val group = Array(size) { arrayOfNulls<String>(4) }
                    for (i in group.indices) {
                        // Group i holds digest bytes 4i through 4i+3.
                        group[i][0] = strings[i * size]
                        group[i][1] = strings[i * size + 1]
                        group[i][2] = strings[i * size + 2]
                        group[i][3] = strings[i * size + 3]
                    }

                    //8) 按列对 4 组异或，拼接成十六进制串
                    val keyBuilder = StringBuilder()
                    for (y in group.indices) {
                        val column = IntArray(group[y].size)
                        for (x in group.indices) {
                            try {
                                // y picks the byte position and x the group, so each pass reads
                                // byte y from all four groups.
                                column[x] = Integer.parseInt(group[x][y], 16)
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        // Output byte y is s[y] xor s[4+y] xor s[8+y] xor s[12+y], so four bytes
                        // give eight hex characters.
                        keyBuilder.append(HexUtils.padHex(Integer.toHexString((column[0] xor column[1] xor column[2] xor column[3]) and 0xFF), 2))
                    }

                    var key = keyBuilder.toString().lowercase(Locale.ROOT)
                    // 再转一次十六进制，补齐/截断为 16 位
                    key = HexUtils.toHexString(key)

                    // Short results are padded with '0' on the right and long ones cut from the
                    // right, e.g. 20 characters become their first 16.
                    while (key.length < 16) {
                        key += "0"
                    }
                    while (key.length > 16) {
                        key = key.substring(0, key.length - 1)
                    }
                    return key
                }
            }
        }
        // Reached when hexArray, mapArray or the digest is null or empty, or the digest is not 16
        // bytes; the caller then gets the hex string from step 2, not a 16-character key.
        return hexStr2
    }

    /**
     * Joins each character's code in unpadded hex and keeps at most 16 characters, e.g. "abc"
     * gives "616263"; codes below 0x10 give one digit and codes above 0xFF more than two.
     */
    fun toHexKey(password: String?): String {
        if (TextUtils.isEmpty(password)) {
            return ""
        }
        val codes = IntArray(password!!.length)
        for (i in codes.indices) {
            codes[i] = password[i].code
        }
        val buff = StringBuilder()
        for (code in codes) {
            buff.append(Integer.toHexString(code))
        }
        // Eight ASCII characters of 0x10 or above give exactly 16 hex digits; a shorter result
        // later makes encryptCbc and decryptCbc return null, since they require length 16.
        while (buff.length > 16) {
            buff.deleteCharAt(buff.length - 1)
        }
        return buff.toString()
    }

    fun encodeData(
        plainText: String?, deviceSn: String?, devicePassword: String?, isEncrypt: Boolean = false
    ): ByteArray? {
        if (isEncrypt) {
            // A non-empty password takes priority over the SN, and the chosen string is passed as
            // both key and IV.
            var aesKey =
                if (!TextUtils.isEmpty(devicePassword)) toHexKey(devicePassword) else deriveKeyFromSn(deviceSn)

            return BleCipher.encryptCbc(
                plainText,
                aesKey,
                aesKey
            )
        }
        // Without encryption the text goes out as plain UTF-8 bytes, and null stays null.
        return plainText?.toByteArray(StandardCharsets.UTF_8)

    }

    /**
     * Passing "" as the password means the key always comes from the SN.
     */
    fun encodeData(plainText: String?, deviceSn: String?, isEncrypt: Boolean = false): ByteArray? {
        return encodeData(plainText, deviceSn, "", isEncrypt)
    }

    fun decodeData(
        encryptedByteArray: ByteArray?,
        deviceSn: String?,
        devicePassword: String?,
        isEncrypt: Boolean = false
    ): ByteArray? {
        if (isEncrypt) {
            var aesKey =
                if (!TextUtils.isEmpty(devicePassword)) toHexKey(devicePassword) else deriveKeyFromSn(deviceSn)
            return BleCipher.decryptCbc(
                encryptedByteArray,
                aesKey,
                aesKey
            )
        }
        // Without encryption the bytes are returned as given.
        return encryptedByteArray
    }

    fun decodeData(encryptedByteArray: ByteArray?, deviceSn: String?, isEncrypt: Boolean = false): ByteArray? {
        return decodeData(encryptedByteArray, deviceSn, "", isEncrypt)
    }

    fun seededAesKey(key: String): SecretKeySpec? {
        return try {
            // The key Java's SHA1PRNG seeded with [key] gives (16 bytes of its SHA-1's SHA-1), on every platform
            val sha1 = MessageDigest.getInstance("SHA-1")
            // copyOf(16) keeps the first 16 of SHA-1's 20 bytes, giving a 128-bit AES key; null is
            // returned only when SHA-1 is unavailable.
            SecretKeySpec(sha1.digest(sha1.digest(key.toByteArray(StandardCharsets.UTF_8))).copyOf(16), "AES")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            null
        }
    }
}
