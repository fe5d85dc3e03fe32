package com.draradex.apconfig.constant

/**
 * Failures are negative and successes positive. The thousands digit groups codes, with -1xxx for
 * input and phone checks and -2xxx for configuration methods.
 */
object ResultCode {
    /**
     * Command error.
     */
    const val AP_COMMAND_ERROR = -1   // 错误命令

    /**
     * Correct command.
     */
    const val AP_COMMAND_OK = 1       // 正确命令

    /**
     * Authentication error.
     */
    const val AP_AUTH_ERROR = -1000

    /**
     * Authentication successful.
     */
    const val AP_AUTH_OK = 1001

    /**
     * SSID rule error.
     */
    const val AP_SSID_RULE_ERROR = -1001

    /**
     * WiFi password error.
     */
    const val AP_PASSWORD_ERROR = -1002

    /**
     * SN rule error.
     */
    const val AP_SN_ERROR = -1003

    /**
     * WiFi encryption way error.
     */
    const val AP_ENCRYPTION_WAY_ERROR = -1004

    /**
     * Disconnect WiFi error.
     */
    const val AP_DISCONNECT_ERROR = -1005   // 断开wifi

    /**
     *  Connect WiFi error.
     */
    const val AP_CONNECT_WIFI_ERROR = -1006

    /**
     * Location permission error.
     */
    const val AP_LOCATION_ERROR = -1007

    /**
     *  Location switch is turned off.
     */
    const val AP_LOCATION_DISABLE = -1008


    /**
     * Single connection configuration error.
     */
    const val AP_SINGLE_CONFIG_ERROR = -2002

    /**
     * CSA configuration error.
     */
    const val AP_CSA_CONFIG_ERROR = -2000

    /**
     * WEB configuration error.
     */
    const val AP_WEB_CONFIG_ERROR = -2001

    /**
     * No available configuration methods.
     */
    const val AP_NO_CONFIG_METHOD = -2003

    /**
     *  WiFi is OK.
     */
    const val AP_WIFI_OK = 1000 // 使用wifi正常

    /**
     * Device WiFi is OK.
     */
    const val AP_WIFI_VERIFY_OK = 2000 // 使用wifi正常(校验设备wifi可用)

    /**
     * Codes in the -3000 and -4000 ranges carry only their number in the name.
     */
    const val AP_COMMAND_ERROR_3001 = -3001
    const val AP_COMMAND_ERROR_3002 = -3002
    const val AP_COMMAND_ERROR_3003 = -3003

    const val AP_COMMAND_ERROR_4001 = -4001
    const val AP_COMMAND_ERROR_4002 = -4002
    const val AP_COMMAND_ERROR_4003 = -4003
}
