package com.draradex.solar.powerstationsystemlayout.bean

/**
 * A component (PV module) cell of a group, at column xAxisIndex and row yAxisIndex (1-based).
 */
class ComponentInfo(deviceId: Long?) : Device(deviceId) {
    var title: String? = null
    var xAxisIndex: Int = 1
    var yAxisIndex: Int = 1
}
