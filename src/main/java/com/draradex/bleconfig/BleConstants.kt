/*
 * Holds fixed values shared across the package: command strings and format patterns sent to the
 * device, timeout and interval values, UDP port numbers, Bluetooth service UUID strings, and
 * on/off switches for input validation and encryption. It contains only constants, with no state
 * or behavior.
 */
package com.draradex.bleconfig

object BleConstants {
    const val emptyString = ""
    const val searchCommand = "smartlinkfind"
    const val wifiKey = "YOUR_WIFI_KEY"
    /**
     * The pattern takes two %s arguments in order and ends with carriage return and line feed, so
     * String.format(configFormat, "a", "b") yields "AT+CONFIG=a,b\r\n".
     */
    const val configFormat = "AT+CONFIG=%s,%s\r\n"
    const val configAck = "config_ack"
    const val versionCommand = "AT+VER\r\n"
    const val tnettOnCommand = "AT+IGTNETT=214028,1,1\r\n"
    const val tnettOffCommand = "AT+IGTNETT=214028,0,0\r\n"
    /**
     * The single %d slot must be filled with an integer, because String.format throws
     * IllegalFormatConversionException for a String argument.
     */
    const val devAuthFormat = "AT+IGDEVAUTH=214028,7,%d\r\n"

    const val BLE_SCAN_TIMEOUT: Int = 2000

    const val BLE_CONNECT_TIMEOUT: Int = 2000

    const val BLE_CONFIG_TIMEOUT: Int = 10000

    const val DEVICE_CHECK_URL: String = "https://pro.example/deviceConfig-s/sdk/check"

    const val APP_ID = "YOUR_APP_ID"

    const val ENCRYPT_KEY = "1111111111111111"

    const val ENCRYPT_IV = "1111111111111111"

    /** Placeholder used when the password is empty. */
    const val EMPTY_PASSWORD: String = "none"

    /**
     * These strings follow the Bluetooth base UUID form, with the 16-bit value in hex digits five
     * to eight. ScanRecordParser.toParcelUuid builds the same form from 2-byte UUIDs, so the
     * results can be compared as strings.
     */
    const val UUID_FEE7: String = "0000fee7-0000-1000-8000-00805f9b34fb"

    const val UUID_FEC8: String = "0000fec8-0000-1000-8000-00805f9b34fb"

    const val UUID_FEC7: String = "0000fec7-0000-1000-8000-00805f9b34fb"

    const val UUID_FED4: String = "0000fed4-0000-1000-8000-00805f9b34fb"

    const val UUID_FED6: String = "0000fed6-0000-1000-8000-00805f9b34fb"

    const val CONFIG_SUCCESS: String = "config_success"

    const val CONFIG_FAIL: String = "config_fail"

    const val SMART_CONFIG: String = "smart_config"

    const val DEVICE_PORT = 49999

    const val SEARCH_PORT = 48899

    const val PROCESS_DIALOG_TIMEOUT: Int = 15000

    const val SET_VALUE_TIMEOUT: Int = 5000

    const val SET_VALUE_RETRY_COUNT: Int = 6

    const val GET_VALUE_INTERVAL: Int = 1000

    const val GET_IP_TIMEOUT: Int = 3000

    const val SET_RETRY_COUNT: Int = 3

    const val SEND_INTERVAL: Int = 1000

    const val PROCESS_DIALOG_SHORT_TIMEOUT: Int = 10000

    const val PAGE1_TIMEOUT: Int = 10000

    const val PAGE2_TIMEOUT: Int = 10000

    const val PAGE3_TIMEOUT: Int = 15000

    const val PAGE4_TIMEOUT: Int = 60000

    const val PAGE9_TIMEOUT: Int = 12000

    const val PAGE12_TIMEOUT: Int = 20000

    const val CHECK_PASS_CODE = 203

    /** Characters allowed in a device password. */
    const val PASSWORD_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    const val PASSWORD_LENGTH = 8

    /**
     * These switches are const vals, so Kotlin inlines them at each use; any code reading them
     * must be recompiled after a change.
     */
    const val VALIDATE_PASSWORD = true

    const val VALIDATE_SSID = true

    const val VALIDATE_SN = false

    const val ENCRYPT_ENABLED = true
}
