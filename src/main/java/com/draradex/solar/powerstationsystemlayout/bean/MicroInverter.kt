package com.draradex.solar.powerstationsystemlayout.bean

/**
 * A micro inverter: a device that is a panel of its own.
 */
class MicroInverter(override val panelId: Long, deviceId: Long?) : Device(deviceId), Panel {
    override var panelTarget: String? = null
    override val panelType = PanelType.MICRO_INVERTER
    override var leftXAxis = 0f
    override var topYAxis = 0f
    override var installationAzimuthAngle = 0f
    override var dig = 0f
}
