package com.draradex.solar.powerstationsystemlayout.bean

/**
 * An inverter: a device that is a panel of its own.
 */
class Inverter(override val panelId: Long, deviceId: Long?) : Device(deviceId), Panel {
    override var panelTarget: String? = null
    override val panelType = PanelType.INVERTER
    override var leftXAxis = 0f
    override var topYAxis = 0f
    override var installationAzimuthAngle = 0f
    override var dig = 0f
}
