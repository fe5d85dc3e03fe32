/*
 * Maps each encryption choice to a comma-joined text value, such as OPEN to "OPEN,NONE".
 */
package com.draradex.apconfig.constant

enum class EncryptionWayType(val value: String) {
    WPA2PSK_AES("WPA2PSK,AES"),
    WPA2PSK_TKIP("WPA2PSK,TKIP"),
    WPASK_AES("WPASK,AES"),
    WPASK_TKIP("WPASK,TKIP"),
    WEP_OPEN("WEP,OPENWEP"),
    WEP_SHARED("WEP,SHAREDWEP"),
    OPEN("OPEN,NONE"),
}
