package com.draradex.bleconfig

object BleConstants {
    const val emptyString = ""
    const val searchCommand = "smartlinkfind"
    const val wifiKey = "YOUR_WIFI_KEY"
    /**
     * String.format fills both %s values. Like the other AT commands, it ends in CRLF.
     */
    const val configFormat = "AT+CONFIG=%s,%s\r\n"
    const val configAck = "config_ack"
    const val versionCommand = "AT+VER\r\n"
    const val tnettOnCommand = "AT+IGTNETT=214028,1,1\r\n"
    const val tnettOffCommand = "AT+IGTNETT=214028,0,0\r\n"
    const val devAuthFormat = "AT+IGDEVAUTH=214028,7,%d\r\n"
}
