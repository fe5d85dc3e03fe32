/*
 * Gathers the Int codes that the Bluetooth setup flow reports, grouped by the headers below.
 * Positive values mark success or progress (1, 1000 to 1004, 3000), and failures are negative,
 * grouped by thousand: -1000 to -1020 for scan, connect, write and environment steps, -2001 to
 * -2006 for input checks, -3000 to -3003 for passwords, -4000 and -4001 for authorisation, -5000
 * and -5001 for pass-through mode, and -9999 for an unsupported device function. No two constants
 * share a value.
 */
package com.draradex.bleconfig.constant

object ResultCode {

    /**
     * 0A 常规
     */
    const val BLE_CODE_COMMON_ERROR = -1
    const val BLE_CODE_COMMON_OK = 1

    /*
     * 0B 状态类
     */
    const val BLE_CODE_TYPE_OK = 1000
    const val BLE_CODE_TYPE_CHECK_OK = 1001
    const val BLE_CODE_TYPE_PASSWORD_OK = 1002
    const val BLE_CODE_TYPE_AUTH_OK = 1003
    const val BLE_CODE_TYPE_MOBILE_DATA_OK = 1004
    /**
     * This is negative even though it sits among the status codes, so a test on sign alone counts
     * it as a failure; its value also falls inside the error block, next to
     * BLE_CODE_TYPE_NOT_POWER_ON at -1001.
     */
    const val BLE_CODE_TYPE_CONNECTED_WRONG_SSID = -1002


    /*
     * 0C 错误类
     */
    const val BLE_CODE_TYPE_NOT_POWER_ON = -1001
    const val BLE_CODE_TYPE_CHECK_FAILED = -1000
    const val BLE_CODE_TYPE_SCAN_FAILED = -1003
    const val BLE_CODE_TYPE_CONNECT_FAILED = -1004
    const val BLE_CODE_TYPE_FIND_SERVICE_FAILED = -1005
    const val BLE_CODE_TYPE_FIND_CHARACTERISTICS_FAILED = -1006
    const val BLE_CODE_TYPE_WRITE_FAILED = -1007
    const val BLE_CODE_TYPE_DISCONNECTED = -1008
    const val BLE_CODE_TYPE_UDP_CONNECT_FAILED = -1009
    const val BLE_CODE_TYPE_UDP_SEND_FAILED = -1010
    const val BLE_CODE_TYPE_LOCATION_ERROR = -1011
    const val BLE_CODE_TYPE_BLUETOOTH_ERROR = -1012
    const val BLE_CODE_TYPE_LOCATION_DISABLE = -1013
    const val BLE_CODE_TYPE_SET_MTU_FAILED = -1014
    /**
     * No constant here takes the values -1015 to -1019.
     */
    const val BLE_CODE_TYPE_TIMEOUT = -1020

    //连接中
    const val BLE_CODE_TYPE_CONNECTING = 3000

    //配置信息校验失败
    const val BLE_SSID_RULE_ERROR = -2001
    const val BLE_PASSWORD_ERROR = -2002
    const val BLE_SN_ERROR = -2003
    const val BLE_CODE_TYPE_SSID_ERROR = -2004
    const val BLE_CODE_TYPE_PASSWORD_ERROR = -2005

    /**
     * 配网结果错误码
     */
    //其他错误
    const val BLE_CODE_TYPE_OTHER_ERROR = -2006

    //密码规则不通过
    const val BLE_DEVICE_PASSWORD_RULE_ERROR = -3001

    //密码错误
    const val BLE_DEVICE_PASSWORD_ERROR = -3002

    //密码不支持
    const val BLE_DEVICE_PASSWORD_NOT_SUPPORT = -3003

    //授权失败
    const val BLE_DEVICE_AUTH_FAILED = -4000

    //授权不支持
    const val BLE_DEVICE_AUTH_NOT_SUPPORT = -4001

    //透传模式不支持
    const val BLE_DEVICE_MOBILE_DATA_NOT_SUPPORT = -5001

    const val BLE_DEVICE_MOBILE_DATA_FAILED = -5000

    //未初始化密码
    const val BLE_DEVICE_PASSWORD_NONE  = -3000

    /**
     * 设备方法未支持
     */
    const val BLE_DEVICE_FUNCTION_NOT_OPEN = -9999

}
