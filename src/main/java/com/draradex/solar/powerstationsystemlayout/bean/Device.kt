package com.draradex.solar.powerstationsystemlayout.bean

/**
 * A device in a layout cell: a component, an inverter or a micro inverter.
 */
open class Device(var deviceId: Long?) {
    var cellId: Long? = null
    var belongToPanelId: Long? = null
    var cellTarget: String? = null
    var deviceName: String? = null
    var deviceSn: String? = null
    var value: String? = null
    var unit: String? = null
    var deviceTypeKey: String? = null
    var deviceTypeTitle: String? = null

    /** Fill colour (ARGB). */
    var bgColor: Int = 0
    var deviceType: Int = 0
    var placeholderFlag: PlaceholderFlag? = null
    var bindFlag: BindFlag? = null
}
