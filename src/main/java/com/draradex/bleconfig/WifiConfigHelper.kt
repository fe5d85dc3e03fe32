/*
 * Validates and formats device configuration strings: serial numbers, SSIDs and passwords. Every
 * function is stateless. Escaping and character-class checks are delegated to StringUtils, while
 * the allowed password characters, required length and empty-password value come from
 * BleConstants.
 */
package com.draradex.bleconfig

import android.text.TextUtils

object WifiConfigHelper {
    fun applyPrefix(sn: String?, pre: String = "AP_"): String {
        var newSn = ""
        if (!TextUtils.isEmpty(sn)) {
            // A leading "0" is dropped before prefixing, so "0123" becomes "AP_123". A null or
            // empty sn yields "".
            newSn = if (sn!!.startsWith("0")) {
                String.format("%s%s", pre, sn.substring(1))
            } else {
                String.format("%s%s", pre, sn)
            }
        }
        return newSn
    }

    fun processSsid(ssid: String?, isEscape: Boolean = true): String {
        var newSsid = ""
        if (!TextUtils.isEmpty(ssid)) {
            newSsid = ssid!!
            if (isEscape) {
                newSsid = StringUtils.escapeSpecialChars(ssid)!!
            }
        }
        return newSsid
    }

    fun isValidPasswordChar(input: Char): Boolean = BleConstants.PASSWORD_CHARS.contains(input.toString())

    fun isValidPassword(input: String?): Boolean {
        // The length must equal PASSWORD_LENGTH exactly. A null input short-circuits before the
        // !!.
        if (TextUtils.isEmpty(input) || BleConstants.PASSWORD_LENGTH != input!!.length) {
            return false
        }
        for (i in input.indices) {
            if (!isValidPasswordChar(input[i])) {
                return false
            }
        }
        return true
    }

    /** Every password is accepted. */
    fun isValidWifiPassword(password: String?): Boolean {
        return true
    }

    fun isValidSsid(ssid: String?): Boolean {
        return (!TextUtils.isEmpty(ssid)) && StringUtils.containsNoneOf(ssid!!)
    }

    fun isValidSn(sn: String?): Boolean {
        if (TextUtils.isEmpty(sn)) {
            return false
        }
        // Accepts exactly 10 decimal characters, or 16 or more alphanumeric ones, so a 12-digit
        // string fails both.
        return ((sn!!.length == 10 && StringUtils.isDecimal(sn))
            || (sn.length >= 16 && StringUtils.isAlphanumeric(sn)))
    }

    fun encodePassword(password: String?): String {
        // A null or empty password maps to EMPTY_PASSWORD instead of being escaped.
        return if (TextUtils.isEmpty(password)) BleConstants.EMPTY_PASSWORD else StringUtils.escapeSpecialChars(password!!)!!
    }

    fun buildApSsid(sn: String?): String = applyPrefix(sn)

}
